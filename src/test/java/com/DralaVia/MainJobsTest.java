/*
 * Drives Main through Robolectric against the CellmeterDevice box started by BoxTest. Each
 * main-screen job is checked by the command lines the box received and by the views, dialogs and
 * saved Settings that follow. Most tests begin with startReady, which waits until SIM 1's operator
 * name is known and the setup has reached AT+CVHU=0; later lines can then be counted from
 * box.received.size(). Extra scenario entries passed to startReady come after the shipped ones and
 * win, which stages error, charging and time-out replies. Waits poll the main looper in real time,
 * so slow steps get larger limits.
 */
package com.DralaVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.DralaVia.Engine.Hardware.WiFiTunnel;
import com.DralaVia.Engine.LoadingDialog;
import com.DralaVia.Engine.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowProcess;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/** The main screen's jobs, run from Main against the box stand-in. */
public class MainJobsTest extends BoxTest {
    /**
     * Scenario entry that answers AT+CSPN? with ERROR instead of an operator line, so a slot read
     * under it gets no operator name.
     */
    private static final String NO_OPERATOR = "> AT+CSPN?\nERROR";

    @Test
    public void connectsOverWiFiAndSetsTheModemUp() throws Exception {
        startReady();
        // Waited for on its own because startReady only waits for AT+CVHU=0, not for this band
        // line.
        waitFor("band lines", () -> box.received.contains("AT+CNBP=0x0000000000000100"));

        List<String> sent = receivedFrom(0);
        // The first five lines must come in exactly this order; the AT lines checked next only
        // need to be present somewhere.
        assertEquals(Arrays.asList("MC_SIMK=1", "MC_FREQ=0", "MC_TXAV=0", "MC_RXAV=0", "MC_M1PW=1"), sent.subList(0, 5));
        assertTrue(sent.containsAll(Arrays.asList("AT+CSPN?", "AT+CNBP=0xFFFFFFFF7FFFFFFF", "AT+CNMP=13",
                "AT+CNBP=0x0000000000000100", "AT+CMGF=1", "AT+CVHU=0")));
        // Once the modem is ready, the loading dialog must be gone.
        assertFalse(LoadingDialog.IsShowing());
        assertEquals("SIM 1 (AlfaTel)", ((Spinner) main.findViewById(R.id.simSpinner)).getSelectedItem());
        // A battery poll must follow the setup without any further action.
        waitFor("battery poll", () -> box.received.contains("MC_STTUS"));

        // Reloading from storage shows the operator name was saved, not only held in memory.
        Settings.Load(main);
        assertEquals("SIM 1 (AlfaTel)", Settings.Current.SIM1Name);
    }

    @Test
    public void wrongAddressAsksForTheDeviceAddressAndRetries() throws Exception {
        startBox(scenario());
        // Picks a loopback address other than HOST, so the saved address points where the box is
        // not listening.
        String wrong = HOST.equals("127.0.0.2") ? "127.0.0.3" : "127.0.0.2";
        settings(wrong, null);
        startMain();

        // The wait also needs the dialog's custom view, because the address field is looked up in
        // it next.
        waitFor("address dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText address = shadowOf(dialog).getView().findViewById(R.id.ipAddr);
        // The field is prefilled with the saved, wrong address.
        assertEquals(wrong, address.getText().toString());
        address.setText(HOST);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor("SIM 1 operator", () -> "SIM 1 (AlfaTel)".equals(Settings.Current.SIM1Name));
        // Nothing reached the box before the retry, so its very first line is the start of setup.
        assertEquals("MC_SIMK=1", box.received.get(0));
    }

    @Test
    public void bluetoothStartsTheModemThroughTheBondedCellmeter() throws Exception {
        startBox(scenario());
        settings(HOST, null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // Makes one bonded device named CELLMETER, the only device the adapter reports.
        BluetoothDevice cellmeter = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(cellmeter).setName("CELLMETER");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(cellmeter));
        // The link's feeder and sink are joined to a TCP socket to the box on port 8899 by two
        // pump threads. Bytes from the box are fed to the app's side, and bytes the app writes go
        // to the box.
        ShadowBluetoothSocket link = shadowOf(cellmeter.createRfcommSocketToServiceRecord(UUID.randomUUID()));
        Socket toBox = new Socket(HOST, 8899);
        pump(toBox.getInputStream(), link.getInputStreamFeeder());
        pump(link.getOutputStreamSink(), toBox.getOutputStream());

        main = Robolectric.buildActivity(Main.class).setup().get();
        // The positive button is the Bluetooth answer in the connection question.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor("SIM 1 operator", () -> "SIM 1 (AlfaTel)".equals(Settings.Current.SIM1Name));
        assertEquals(Arrays.asList("MC_SIMK=1", "MC_FREQ=0"), receivedFrom(0).subList(0, 2));
        // Closing the socket makes the pumps' reads or writes on it fail, which ends both copy
        // loops.
        toBox.close();
    }

    @Test
    public void bluetoothWithoutCellmeterShowsTheErrorAndCloseExits() throws Exception {
        // No box is started, and no bonded device exists in this test.
        settings(HOST, null);
        main = Robolectric.buildActivity(Main.class).setup().get();
        // Choosing Bluetooth with no bonded device makes Main show its no-device error.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.BLUETOOTH_ERROR_NODEVICE), shadowOf(error).getMessage().toString());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the error ends the app by killing its own process, which ShadowProcess
        // records.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void batteryShowsPercentageAndVoltage() throws Exception {
        startReady();
        TextView battery = main.findViewById(R.id.txtBatLevel);
        // The text reads "--" until the first battery answer arrives.
        waitFor("battery text", () -> !battery.getText().toString().equals("--"));
        assertEquals("60% (3.74V)", battery.getText().toString());
    }

    @Test
    public void batteryWhileChargingShowsChg() throws Exception {
        // This entry overrides the shipped MC_STTUS answer. With CHRG:1 the text shows CHG instead
        // of a percentage, and the comma voltage 4,05 appears as 4.05V.
        startReady("> MC_STTUS\nVBAT:4,05;CHRG:1");
        TextView battery = main.findViewById(R.id.txtBatLevel);
        waitFor("battery text", () -> !battery.getText().toString().equals("--"));
        assertEquals("CHG (4.05V)", battery.getText().toString());
    }

    @Test
    public void bandChoiceSavesTheModeSendsItAndSetsTheButtons() throws Exception {
        startReady();
        // Counted from here so that only the lines caused by the selection are checked.
        int from = box.received.size();
        ((Spinner) main.findViewById(R.id.spinner)).setSelection(8);

        // Position 8 of the band spinner is expected to send AT+CNMP=14 and this band mask, and to
        // save WCDMAAUTO.
        waitFor("3G band lines", () -> receivedFrom(from).contains("AT+CNBP=0x0002000000400000"));
        assertTrue(receivedFrom(from).contains("AT+CNMP=14"));
        Settings.Load(main);
        assertEquals(Settings.NetworkMode.WCDMAAUTO, Settings.Current.Mode);
        // In buttonsEnabled order, only browse stations and signal quality stay enabled in this
        // mode.
        assertEquals(Arrays.asList(false, true, false, false, true), buttonsEnabled());
    }

    @Test
    public void simChoiceSwitchesTheSimAndShowsItsOperator() throws Exception {
        startReady();
        Spinner sims = main.findViewById(R.id.simSpinner);
        // Position 2 is SIM 3; its spinner text gains the operator name once the box answers for
        // that slot.
        sims.setSelection(2);

        waitFor("SIM 3 operator", () -> "SIM 3 (AlfaTel)".equals(sims.getItemAtPosition(2)));
        assertTrue(box.received.contains("MC_SIMK=3"));
        Settings.Load(main);
        // SelectedSim is stored from 1, so position 2 is saved as 3.
        assertEquals(3, Settings.Current.SelectedSim);
    }

    @Test
    public void emptySimSlotShowsNoSimAndDisablesTheMeasurements() throws Exception {
        // startReady is not used, because its wait for SIM 1's operator name relies on an AT+CSPN?
        // answer that NO_OPERATOR replaces.
        startBox(scenario(NO_OPERATOR));
        settings(HOST, null);
        startMain();
        waitFor("ready", () -> box.received.contains("AT+CVHU=0"));
        Spinner sims = main.findViewById(R.id.simSpinner);
        sims.setSelection(3);

        waitFor("NO SIM", () -> "SIM 4 (NO SIM)".equals(sims.getItemAtPosition(3)));
        // With no SIM in the slot, only the easy scan button stays enabled.
        assertEquals(Arrays.asList(false, false, true, false, false), buttonsEnabled());
    }

    @Test
    public void balanceShowsTheDecodedUssdAnswer() throws Exception {
        startReady();
        main.findViewById(R.id.btnBalanceReq).performClick();

        // The app decodes the box's USSD reply, and the answer dialog's message must equal the
        // plain text.
        waitFor("USSD answer", () -> "Your balance is 123.45 EUR".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertTrue(box.received.contains("AT+CUSD=1,\"*100#\",15"));
    }

    @Test
    public void balanceWithoutAnswerTimesOut() throws Exception {
        // AT+CUSD gets only OK and never a +CUSD line, so the app's time-out dialog must appear
        // within 15 s.
        startReady("> AT+CUSD\nOK");
        main.findViewById(R.id.btnBalanceReq).performClick();

        waitFor("time-out dialog", () -> main.getString(R.string.USSD_ERROR_TIMEOUT).equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 15000);
    }

    @Test
    public void errorAndStatusOnlyRepliesLeaveTheModemAnswering() throws Exception {
        // Two overrides: the SMS listing fails with ERROR, and the USSD request gets OK plus a
        // +CUSD status with no text. Switching SIMs afterwards checks that the modem still
        // answers.
        startReady("> AT+CMGL\nERROR", "> AT+CUSD\nOK\n+CUSD: 2");
        SMSList list = open(R.id.btnSms, SMSList.class);
        waitFor("list ended by ERROR", () -> box.received.stream().anyMatch(l -> l.startsWith("AT+CMGL")));
        // Back finishes the list, and onStart is then called by hand to stand for Android bringing
        // Main back.
        list.onBackPressed();
        main.onStart();
        main.findViewById(R.id.btnBalanceReq).performClick();
        waitFor("USSD sent", () -> box.received.contains("AT+CUSD=1,\"*100#\",15"));

        ((Spinner) main.findViewById(R.id.simSpinner)).setSelection(1);
        waitFor("SIM 2 operator", () -> "SIM 2 (AlfaTel)".equals(Settings.Current.SIM2Name));
        // The failed listing left the SMS list without rows.
        assertEquals(0, ((LinearLayout) list.findViewById(R.id.SMSL_llSMSList)).getChildCount());
    }

    @Test
    public void readLineEndsWhenTheBoxClosesTheConnection() throws Exception {
        startBox(scenario());
        // The tunnel is used directly, without Main, to see what ReadLine does once the box has
        // closed.
        WiFiTunnel tunnel = new WiFiTunnel();
        tunnel.setIPAddr(HOST);
        tunnel.connect();
        tunnel.WriteLine("MC_STTUS");
        waitFor("line at the box", () -> box.received.contains("MC_STTUS"));
        box.close();
        // ReadLine runs on another thread so that a blocking read cannot hang the test. A read
        // still blocked after 5 s makes get throw a TimeoutException.
        Future<?> read = Executors.newSingleThreadExecutor().submit(() -> {
            while (true) tunnel.ReadLine();
        });
        try {
            read.get(5, TimeUnit.SECONDS);
            // The loop never returns normally, so get can only end with an ExecutionException,
            // whose cause must be an IOException.
            fail("reading ended without an error");
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof IOException);
        }
    }

    @Test
    public void smsListShowsMessagesAndRemovesTheSelectedOne() throws Exception {
        startReady();
        SMSList list = open(R.id.btnSms, SMSList.class);
        LinearLayout rows = list.findViewById(R.id.SMSL_llSMSList);
        // The shipped scenario holds two messages, and the first row is checked field by field.
        waitFor("two messages", () -> rows.getChildCount() == 2);
        View first = rows.getChildAt(0);
        assertEquals("+15550100002", ((TextView) first.findViewById(R.id.SMSC_txtFrom)).getText().toString());
        assertEquals("24/05/02 09:15:00", ((TextView) first.findViewById(R.id.SMSC_txtDate)).getText().toString());
        assertEquals("Meeting moved to 15:00", ((TextView) first.findViewById(R.id.SMSC_txtMessage)).getText().toString());

        // tap sends a touch down and up to select the row before Remove is pressed.
        tap(first);
        list.findViewById(R.id.SMSL_btnRemove).performClick();
        idle();
        // The row is gone from the list before the delete line is awaited at the box.
        assertEquals(1, rows.getChildCount());
        // The removed row stood for message index 2.
        waitFor("delete", () -> box.received.contains("AT+CMGD=2"));

        list.findViewById(R.id.SMSL_btnBack).performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void easyScanButtonOffersGraphTextAndCancel() throws Exception {
        // No box is started and the connection question is never answered; only the easy scan
        // choice dialog is exercised.
        settings(HOST, null);
        main = Robolectric.buildActivity(Main.class).setup().get();
        Button easyScan = main.findViewById(R.id.btnEasyScan);

        easyScan.performClick();
        // Positive opens the graph, neutral opens the text list, and negative starts nothing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(EasyScanGraph.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        easyScan.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(EasyScan.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        easyScan.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void exitSwitchesTheModemsOffAndKillsTheProcess() throws Exception {
        startReady();
        // Back asks for confirmation, and confirming switches both modems off and ends the
        // process.
        main.onBackPressed();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.EXIT_CONFIRMATION), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The kill happens asynchronously and is polled for. By then both power-off lines must
        // have reached the box.
        waitFor("process killed", () -> ShadowProcess.wasKilled(android.os.Process.myPid()), 10000);
        assertTrue(box.received.containsAll(Arrays.asList("MC_M1PW=0", "MC_M2PW=0")));
    }

    /**
     * Enabled states of the five measurement buttons, always in this order: scan band, browse
     * stations, easy scan, Razvyazka, signal quality.
     */
    private List<Boolean> buttonsEnabled() {
        Boolean[] states = new Boolean[5];
        int[] ids = {R.id.btnScanBand, R.id.btnBrowseStations, R.id.btnEasyScan, R.id.btnRazvyazka, R.id.btnSignalQuality};
        for (int i = 0; i < ids.length; i++) states[i] = main.findViewById(ids[i]).isEnabled();
        return Arrays.asList(states);
    }

    /**
     * Copies bytes one at a time on a daemon thread and flushes each one so that short replies
     * pass without waiting for a buffer. Any exception, such as a closed socket, silently ends the
     * copy.
     */
    private static void pump(InputStream from, OutputStream to) {
        Thread t = new Thread(() -> {
            try {
                for (int b; (b = from.read()) != -1; ) {
                    to.write(b);
                    to.flush();
                }
            } catch (Exception ignored) {
            }
        });
        t.setDaemon(true);
        t.start();
    }
}
