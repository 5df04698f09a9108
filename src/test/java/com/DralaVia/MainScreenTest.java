/*
 * Builds Main without any box and checks the views it starts with and the Bluetooth-or-Wi-Fi
 * question it opens.
 */
package com.DralaVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @After
    public void tearDown() {
        // Main.CurrentModem is static, so it is cleared after each test.
        Main.CurrentModem = null;
    }

    @Test
    public void mainStartsWithItsViewsAndAsksForTheConnection() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();

        Spinner bands = main.findViewById(R.id.spinner);
        // Nine band choices with EGSM900 selected first; every measurement button starts enabled
        // before any SIM state is known.
        assertEquals(9, bands.getCount());
        assertEquals("EGSM900", bands.getSelectedItem());
        Spinner sims = main.findViewById(R.id.simSpinner);
        assertEquals("SIM 1", sims.getSelectedItem());
        assertNotNull((TextView) main.findViewById(R.id.txtBatLevel));
        for (int id : new int[]{R.id.btnScanBand, R.id.btnBrowseStations, R.id.btnEasyScan, R.id.btnRazvyazka, R.id.btnSignalQuality})
            assertTrue(((Button) main.findViewById(id)).isEnabled());
        for (int id : new int[]{R.id.btnPreference, R.id.btnBalanceReq, R.id.btnSms})
            assertNotNull((ImageButton) main.findViewById(id));

        // The connection question puts Bluetooth on the positive button and Wi-Fi on the neutral
        // one, which BoxTest.startMain relies on.
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(question.isShowing());
        assertEquals("Bluetooth", question.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Wi-Fi", question.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
    }
}
