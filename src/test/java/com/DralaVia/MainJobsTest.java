package com.DralaVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import com.DralaVia.Engine.LoadingDialog;
import com.DralaVia.Engine.Settings;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** The main screen's jobs, run from Main against the box stand-in. */
public class MainJobsTest extends BoxTest {
    @Test
    public void connectsOverWiFiAndSetsTheModemUp() throws Exception {
        startReady();

        List<String> sent = receivedFrom(0);
        assertEquals(Arrays.asList("MC_SIMK=1", "MC_FREQ=0", "MC_TXAV=0", "MC_RXAV=0", "MC_M1PW=1"), sent.subList(0, 5));
        assertTrue(sent.containsAll(Arrays.asList("AT+CSPN?", "AT+CNBP=0xFFFFFFFF7FFFFFFF", "AT+CNMP=13",
                "AT+CNBP=0x0000000000000100", "AT+CMGF=1", "AT+CVHU=0")));
        assertTrue(!LoadingDialog.IsShowing());
        assertEquals("SIM 1 (AlfaTel)", ((Spinner) main.findViewById(R.id.simSpinner)).getSelectedItem());
        waitFor("battery poll", () -> box.received.contains("MC_STTUS"));

        Settings.Load(main);
        assertEquals("SIM 1 (AlfaTel)", Settings.Current.SIM1Name);
    }
}
