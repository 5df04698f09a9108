/*
 * Opens each measurement screen from Main's buttons against the CellmeterDevice box. Each test
 * checks the commands sent, the drawn bars, rows and texts, the saved records, and how leaving a
 * screen brings the modem back. The box is subclassed so that replies put into the live map while
 * it runs override the scenario's. Helpers walk view trees to find bars, peaks and text views, and
 * read records from the cellmeter folder in external storage. back() imitates Android's return to
 * Main and gives the received-line index from which the after-effects are checked.
 */
package com.DralaVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.DralaVia.Engine.Controls.ChannelRect;
import com.DralaVia.Engine.Controls.OperatorPeak;
import com.DralaVia.Engine.Controls.SignalQualityCanvas;
import com.DralaVia.Engine.DataCollector;
import com.DralaVia.Engine.Hardware.Modem.SIM5320;
import com.DralaVia.Engine.LoadingDialog;
import com.DralaVia.Engine.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import stubs.CellmeterDevice;

/** The measurement screens, each opened from Main's button against the box stand-in. */
public class MeasurementScreensTest extends BoxTest {
    /** Replies a test sets while the stand-in runs; they win over the scenario's. */
    final Map<String, List<String>> live = new ConcurrentHashMap<>();

    /**
     * Looks up live first on every command, so a test can change a reply mid-run; live.clear()
     * brings back the scenario's answers.
     */
    @Override
    protected void startBox(String scenarioText) throws IOException {
        box = new CellmeterDevice(HOST, CellmeterDevice.DEFAULT_PORT, scenarioText) {
            @Override
            public List<String> answer(String line) {
                List<String> reply = live.get(line);
                if (reply == null) return super.answer(line);
                List<String> out = new ArrayList<>(reply);
                // The command itself is inserted as the first reply line, before the stored reply.
                out.add(0, line);
                return out;
            }
        };
        box.start();
    }

    void reply(String entries) {
        // Entries use the scenario form, "> command" followed by reply lines, and replace any
        // earlier live reply for the same command.
        live.putAll(CellmeterDevice.parse(entries));
    }

    /** Back on a screen: it closes, and Android starts Main again. Returns the lines sent from then on. */
    int back(Activity screen) {
        // Taken before back so that lines sent by the closing screen and by Main's onStart are all
        // counted.
        int from = box.received.size();
        screen.onBackPressed();
        main.onStart();
        return from;
    }

    /**
     * Depth-first walk that lists v and every descendant of the type, with parents before children
     * and children in order.
     */
    static <T> List<T> views(View v, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(v)) found.add(type.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) found.addAll(views(((ViewGroup) v).getChildAt(i), type));
        return found;
    }

    static List<String> texts(View v) {
        List<String> texts = new ArrayList<>();
        for (TextView t : views(v, TextView.class)) texts.add(t.getText().toString());
        return texts;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Only the layout's direct children, each being one row.
     */
    static List<View> rows(Activity screen, int layout) {
        ViewGroup group = screen.findViewById(layout);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) rows.add(group.getChildAt(i));
        return rows;
    }

    /**
     * Returns null when no bar has the channel, which the waits rely on before the canvas is
     * filled.
     */
    static ChannelRect bar(View canvas, int arfcn) {
        for (ChannelRect r : views(canvas, ChannelRect.class)) if (r.ChannelId == arfcn) return r;
        return null;
    }

    /**
     * A missing group throws instead of returning, so inside a waitFor it fails the test at once
     * rather than waiting longer.
     */
    static int peak(View canvas, String group) {
        for (OperatorPeak p : views(canvas, OperatorPeak.class)) if (p.CurrentGroup.Name.equals(group)) return p.getValue();
        throw new AssertionError("no peak " + group);
    }

    /** The first record in the data files that starts with the prefix, or null. */
    static String record(String prefix) {
        try {
            // Reads every file in the cellmeter folder line by line and returns the first matching
            // line.
            for (File f : new File(Environment.getExternalStorageDirectory(), "cellmeter").listFiles())
                for (String line : Files.readAllLines(f.toPath())) if (line.startsWith(prefix)) return line;
            return null;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void bandScanDrawsTheSurveyAndBackIdlesTheModem() throws Exception {
        startReady();
        ScanBand scan = open(R.id.btnScanBand, ScanBand.class);
        // Channel 5's bar shows its survey level plus 7, so -62 is drawn as -55; the wait ends
        // once that value appears.
        waitFor("survey drawn", () -> scan.scanCanvas != null && bar(scan.scanCanvas, 5) != null && bar(scan.scanCanvas, 5).getValue() == -62 + 7);
        View canvas = scan.scanCanvas;
        List<ChannelRect> bars = views(canvas, ChannelRect.class);
        // 174 bars ordered from 975 up to 124, so the high channels come before the low ones.
        assertEquals(50 + 124, bars.size());
        assertEquals(975, bars.get(0).ChannelId);
        assertEquals(124, bars.get(173).ChannelId);
        assertTrue(texts(canvas).containsAll(List.of("-40", "-110", "975", "1000", "1024", "25", "50", "75", "100", "124")));
        waitFor("peaks", () -> peak(canvas, "MTS") == -62 + 7 && peak(canvas, "Bee") == -68 + 7 && peak(canvas, "Mega") == -72 + 7);
        assertEquals(-79 + 7, bar(canvas, 1018).getValue());
        assertEquals(-89 + 7, bar(canvas, 1020).getValue());
        // A channel with no survey entry sits at the floor of -110.
        assertEquals(-110, bar(canvas, 2).getValue());
        int peaks = views(canvas, OperatorPeak.class).size();
        // Preparing channels again with an empty list must leave the number of operator peaks
        // unchanged.
        scan.scanCanvas.PrepareChannels(new ArrayList<>());
        assertEquals(peaks, views(canvas, OperatorPeak.class).size());
        // The scan is also written as a data-file record tagged with the band name.
        waitFor("record", () -> record("#SCANBAND(EGSM900)") != null);

        int from = back(scan);
        // After back the modem must be idle (CurrentMode null) and set up again from SIM
        // selection, which may take up to 60 s.
        waitFor("modem idle and set up again", () -> Main.CurrentModem.CurrentMode == null && receivedFrom(from).containsAll(List.of("MC_SIMK=1", "AT+CSPN?", "AT+CVHU=0")), 60000);
        assertFalse(LoadingDialog.IsShowing());
        assertTrue(main.findViewById(R.id.btnScanBand).isEnabled());
    }

    @Test
    public void bandScanFadesAChannelMissingFromTheNextSurvey() throws Exception {
        startReady();
        ScanBand scan = open(R.id.btnScanBand, ScanBand.class);
        // Channel 5 first appears at -55.
        waitFor("survey drawn", () -> scan.scanCanvas != null && bar(scan.scanCanvas, 5) != null && bar(scan.scanCanvas, 5).getValue() == -55);
        // From now on, surveys hold only channel 80, so channel 5 goes missing.
        reply("> AT+CNSVSQ\nNetwork survey started...\nFor BCCH-Carrier:\n"
                + "arfcn: 80,bsic: 26,dBm: -70,mcc: 001,mnc: 01,lac: 102,cellId: 1080,cellStatus: CELL_SUITABLE\n"
                + "For non BCCH-Carrier:\nNetwork survey end\nOK");
        ChannelRect five = bar(scan.scanCanvas, 5);
        // A missing channel first keeps its value while its opacity drops from 255 to 205, and
        // later falls to -110.
        waitFor("fading", () -> five.getOpacity() == 255 - 50);
        assertEquals(-55, five.getValue());
        waitFor("faded out", () -> five.getValue() == -110, 60000);
        // That group's peak moves to channel 80 at -70 + 7 = -63.
        waitFor("MTS peak on channel 80", () -> peak(scan.scanCanvas, "MTS") == -70 + 7);
    }

    @Test
    public void easyScanListsOneRowPerArfcnAndBackSwitchesModem1On() throws Exception {
        startReady();
        EasyScan scan = open(R.id.btnEasyScan, EasyScan.class, DialogInterface.BUTTON_NEUTRAL);
        // Seven rows, one per ARFCN in the scan answer; the limit is 90 s because the modems are
        // switched over first.
        waitFor("rows", () -> rows(scan, R.id.ES_llContent).size() == 7, 90000);
        List<String> sent = receivedFrom(0);
        int off = sent.indexOf("MC_M1PW=0");
        // Modem 1 must be powered off before modem 2 is powered and MC_M2BD and MC_ESCAN are sent;
        // off > 0 also requires some line sent before it.
        assertTrue(off > 0 && sent.indexOf("MC_M2PW=1") > off && sent.indexOf("MC_M2BD=1") > off && sent.indexOf("MC_ESCAN") > off);
        View row = rows(scan, R.id.ES_llContent).get(0);
        // Row texts in order: operator name, ARFCN 5, level 48 - 106 = -58, cell id, MCC and MNC.
        assertEquals(List.of("AlfaTel", "5", String.valueOf(48 - 106), "1005", "001", "01"), texts(row));
        waitFor("record", () -> record("#ESCAN(EGSM900)") != null);

        int from = back(scan);
        // Leaving powers modem 2 off, selects SIM 1 and powers modem 1 again.
        waitFor("modem 1 on", () -> receivedFrom(from).containsAll(List.of("MC_M2PW=0", "MC_SIMK=1", "MC_M1PW=1")));
    }

    @Test
    public void easyScanDropsRowsMissingFromABatchAndSortsByOperatorAndLevel() throws Exception {
        startReady();
        Settings.Current.EScanSortEnabled = true;
        EasyScan scan = open(R.id.btnEasyScan, EasyScan.class, DialogInterface.BUTTON_NEUTRAL);
        waitFor("rows", () -> rows(scan, R.id.ES_llContent).size() == 7, 90000);
        List<String> order = new ArrayList<>();
        for (View row : rows(scan, R.id.ES_llContent)) order.add(text(row, R.id.ESC_txtARFCN));
        // This exact order follows from the shipped scenario's operators and levels with
        // EScanSortEnabled on.
        assertEquals(List.of("12", "80", "5", "45", "30", "1018", "105"), order);

        // The next batch holds only channels 5 and 12, so the other five rows must drop out.
        reply("> MC_ESCAN\nAT+CNETSCAN\n------MOST SUITABLE CELL------\nOperator:AlfaTel,MCC:001,MNC:01,Rxlev:48,Cellid:1005,Arfcn:5\n"
                + "------OTHER SUITABLE CELL------\nOperator:AlfaTel,MCC:001,MNC:01,Rxlev:9,Cellid:1012,Arfcn:12\nOK");
        waitFor("rows gone", () -> rows(scan, R.id.ES_llContent).size() == 2, 30000);
        // Channel 12 is expected first, although its Rxlev of 9 is below channel 5's 48.
        assertEquals("12", text(rows(scan, R.id.ES_llContent).get(0), R.id.ESC_txtARFCN));
    }

    @Test
    public void easyScanLeftDuringTheRestartPauseStaysIdle() throws Exception {
        startReady();
        EasyScan scan = open(R.id.btnEasyScan, EasyScan.class, DialogInterface.BUTTON_NEUTRAL);
        waitFor("rows", () -> rows(scan, R.id.ES_llContent).size() == 7, 90000);
        reply("> MC_ESCAN\nAT+CNETSCAN\n------MOST SUITABLE CELL------\nOperator:AlfaTel,MCC:001,MNC:01,Rxlev:48,Cellid:1005,Arfcn:5\n"
                + "------OTHER SUITABLE CELL------\nOK");
        // The batch has only the most suitable cell, leaving a single row.
        waitFor("a batch without other cells", () -> rows(scan, R.id.ES_llContent).size() == 1, 30000);
        // badDataCount is raised to 9 by hand; the wait then expects the modem to reach IDLE
        // during the restart pause.
        scan.badDataCount = 9;
        waitFor("restart pause", () -> Main.CurrentModem.CurrentModeEnum == SIM5320.Modes.IDLE, 30000);
        back(scan);
        // Back is pressed during the pause, and 7 s later the modem must still be IDLE, so the
        // pending restart did not resume scanning.
        long end = System.currentTimeMillis() + 7000;
        waitFor("past the pause", () -> System.currentTimeMillis() > end);
        assertEquals(SIM5320.Modes.IDLE, Main.CurrentModem.CurrentModeEnum);
    }

    @Test
    public void easyScanGraphDrawsABarPerArfcnInItsGroupColour() throws Exception {
        startReady();
        // The positive button in the easy scan dialog opens the graph.
        EasyScanGraph graph = open(R.id.btnEasyScan, EasyScanGraph.class, DialogInterface.BUTTON_POSITIVE);
        waitFor("bars", () -> graph.scanCanvas != null && views(graph.scanCanvas, ChannelRect.class).size() == 7, 90000);
        View canvas = graph.scanCanvas;
        // A bar's value is Rxlev - 106, so 48 gives -58; the bar also carries its group's name and
        // colour.
        assertEquals(48 - 106, bar(canvas, 5).getValue());
        assertEquals("MTS", bar(canvas, 5).CurrentGroup.Name);
        assertEquals(Color.YELLOW, bar(canvas, 30).CurrentGroup.Color);
        assertEquals("Mega", bar(canvas, 1018).CurrentGroup.Name);
        // Each group's peak is its strongest bar: Rxlev 48, 42 and 38 give -58, -64 and -68.
        waitFor("peaks", () -> peak(canvas, "MTS") == 48 - 106 && peak(canvas, "Bee") == 42 - 106 && peak(canvas, "Mega") == 38 - 106);
    }

    @Test
    public void isolationMeasuresOnAFreeChannelAndBackClearsTheBox() throws Exception {
        startReady();
        Isolation iso = open(R.id.btnRazvyazka, Isolation.class);
        // TX level 13 - TX attenuation 30 - (-65 dBm + correction 7 + RX attenuation 30)
        waitFor("isolation", () -> text(iso.getWindow().getDecorView(), R.id.I_txtIsolation).equals("11"), 90000);
        // A configuration change must not stop the progress thread; the short sleep gives it time
        // to end if it were going to.
        iso.onConfigurationChanged(new Configuration(iso.getResources().getConfiguration()));
        Thread.sleep(300);
        assertTrue(iso.pbThread.isAlive());
        // From MC_SIMOF on, with battery polls left out, the first seven survey or MC_ lines must
        // be two full surveys, both attenuators at 30, the test frequency, and then
        // AT+CNSVSQ=38,40.
        List<String> sent = receivedFrom(box.received.indexOf("MC_SIMOF"));
        assertEquals(List.of("MC_SIMOF", "AT+CNSVSQ", "AT+CNSVSQ", "MC_TXAV=30", "MC_RXAV=30", "MC_FREQ=942.85", "AT+CNSVSQ=38,40"),
                sent.stream().filter(l -> l.startsWith("AT+CNSVSQ") || l.startsWith("MC_") && !l.equals("MC_STTUS")).limit(7).collect(Collectors.toList()));

        // A weaker -80 dBm on channel 39 makes the app step the TX attenuator from 30 down to 20.
        reply("> AT+CNSVSQ=38,40\nNetwork survey started...\nFor BCCH-Carrier:\nFor non BCCH-Carrier:\narfcn: 39,dBm: -80\nNetwork survey end\nOK");
        waitFor("TX attenuator one step down", () -> box.received.contains("MC_TXAV=20"));
        // 13 - 20 - (-80 + 7 + 30) = -7 - (-43) = 36.
        waitFor("isolation at TX attenuation 20", () -> text(iso.getWindow().getDecorView(), R.id.I_txtIsolation).equals(String.valueOf(13 - 20 - (-80 + 7 + 30))));

        int from = back(iso);
        // Leaving sets the frequency and both attenuators back to 0.
        waitFor("box cleared", () -> receivedFrom(from).containsAll(List.of("MC_FREQ=0", "MC_TXAV=0", "MC_RXAV=0")), 60000);
    }

    @Test
    public void isolationSearchesAgainUntilAChannelAndItsNeighboursAreQuiet() throws Exception {
        StringBuilder busy = new StringBuilder("> AT+CNSVSQ\nNetwork survey started...\nFor BCCH-Carrier:\nFor non BCCH-Carrier:\n");
        // Every even channel from 2 to 124 and from 976 to 1024 reports -80, so most channels are
        // busy or next to a busy one.
        for (int ch = 2; ch <= 1024; ch += 2) if (ch <= 124 || ch >= 976) busy.append("arfcn: ").append(ch).append(",dBm: -80\n");
        reply(busy + "Network survey end\nOK");
        startReady();
        Isolation iso = open(R.id.btnRazvyazka, Isolation.class);
        // At least four full surveys must pass without any MC_FREQ=9 line being sent.
        waitFor("search goes on", () -> box.received.stream().filter("AT+CNSVSQ"::equals).count() >= 4, 90000);
        assertFalse(box.received.stream().anyMatch(l -> l.startsWith("MC_FREQ=9")));
        // Clearing live restores the scenario's survey, after which the measurement ends at 11 as
        // in the first isolation test.
        live.clear();
        waitFor("isolation", () -> text(iso.getWindow().getDecorView(), R.id.I_txtIsolation).equals("11"), 90000);
        assertTrue(box.received.contains("MC_FREQ=942.85"));
    }

    @Test
    public void isolationIn3G900UnderADecimalCommaSendsTheFrequencyAndRestoresTheBand() throws Exception {
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma, yet the MC_FREQ line must still read
        // 942.85.
        Locale.setDefault(Locale.GERMANY);
        try {
            settings(HOST, () -> Settings.Current.Mode = Settings.NetworkMode.WCDMA900);
            startReady();
            main.findViewById(R.id.btnRazvyazka).performClick();
            // Built through its own controller so the test can pause, stop and destroy the screen.
            ActivityController<Isolation> screen = Robolectric.buildActivity(Isolation.class, shadowOf(main).getNextStartedActivity()).setup();
            waitFor("test signal", () -> box.received.contains("MC_FREQ=942.85"), 90000);
            Thread progress = screen.get().pbThread;
            screen.pause().stop().destroy();
            // Destroying the screen must end its progress thread.
            waitFor("progress thread ended", () -> !progress.isAlive());

            int from = box.received.size();
            // Switching to IDLE by hand must restore the saved WCDMA900 band.
            Main.CurrentModem.SwitchMode(SIM5320.Modes.IDLE);
            waitFor("3G-900 again", () -> receivedFrom(from).contains("AT+CNBP=0x0002000000000000"), 60000);
            assertEquals(Settings.NetworkMode.WCDMA900, Main.CurrentModem.CurrentNetworkMode);
        } finally {
            // The default locale is shared by the whole JVM, so it is restored even when the test
            // fails.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void signalQualityShowsRssiBerArfcnAndCallsTheBerNumber() throws Exception {
        startReady();
        Settings.Current.BerNumber1 = "+15550100003";
        SignalQuality sq = open(R.id.btnSignalQuality, SignalQuality.class);
        View screen = sq.getWindow().getDecorView();
        // RSSI from CSQ value 20 is 2 * 20 - 113 + 7 = -66 dBm, and the ARFCN is 5.
        waitFor("signal", () -> text(screen, R.id.txtRssi).equals((2 * 20 - 113 + 7) + "dBm") && text(screen, R.id.txtArfcn).equals("5"));
        assertEquals("<0.01%", text(screen, R.id.txtBer));
        assertEquals(2 * 20 - 113 + 7, sq.crRssi.getValue());
        // The chart's private values list is read by reflection; its first entry must be the same
        // -66.
        Field chart = SignalQualityCanvas.class.getDeclaredField("values");
        chart.setAccessible(true);
        assertEquals(2 * 20 - 113 + 7, ((List<?>) chart.get(sq.cnv)).get(0));
        assertTrue(box.received.containsAll(List.of("AT+CSQ", "AT+CCINFO")));
        // A reply of 99,99 makes both texts show -- and drops the meter to -110.
        reply("> AT+CSQ\n+CSQ: 99,99\nOK");
        waitFor("unknown signal", () -> text(screen, R.id.txtRssi).equals("--dBm"));
        assertEquals("--%", text(screen, R.id.txtBer));
        assertEquals(-110, sq.crRssi.getValue());
        live.clear();

        // Each click toggles the call: the first dials BerNumber1 with ATD, the second hangs up
        // with ATH0.
        sq.btnCall.performClick();
        waitFor("dial", () -> box.received.contains("ATD+15550100003;"));
        sq.btnCall.performClick();
        waitFor("drop", () -> box.received.contains("ATH0"));

        // A call left running when leaving is hung up with ATH, and the modem returns to idle.
        sq.btnCall.performClick();
        int from = back(sq);
        waitFor("hang up and idle", () -> receivedFrom(from).contains("ATH") && Main.CurrentModem.CurrentMode == null);
        // After a 1.5 s pause, the in-progress text's visibility is sampled for 2.5 s and must
        // never change.
        long settled = System.currentTimeMillis() + 1500;
        waitFor("blink thread ended", () -> System.currentTimeMillis() > settled);
        Set<Integer> shown = new HashSet<>();
        long end = System.currentTimeMillis() + 2500;
        waitFor("no more blinking", () -> {
            shown.add(sq.txtCallInProgress.getVisibility());
            return System.currentTimeMillis() > end;
        });
        assertEquals(1, shown.size());
    }

    @Test
    public void signalQualityRedialsOnNoCarrierAndDialsNothingWithoutANumber() throws Exception {
        startReady();
        SignalQuality sq = open(R.id.btnSignalQuality, SignalQuality.class);
        waitFor("signal", () -> sq.crRssi != null);
        // With no BerNumber1 set, the click sends no ATD line while AT+CSQ polling goes on.
        sq.btnCall.performClick();
        int from = box.received.size();
        waitFor("two more passes", () -> receivedFrom(from).stream().filter("AT+CSQ"::equals).count() >= 2);
        assertTrue(box.received.stream().noneMatch(l -> l.startsWith("ATD")));
        sq.btnCall.performClick();

        Settings.Current.BerNumber1 = "+15550100009";
        // OK followed by NO CARRIER makes the screen dial again, and at least three dials are
        // awaited.
        reply("> ATD+15550100009;\nOK\nNO CARRIER");
        sq.btnCall.performClick();
        waitFor("redials", () -> box.received.stream().filter("ATD+15550100009;"::equals).count() >= 3);
        sq.btnCall.performClick();
        waitFor("drop", () -> box.received.contains("ATH0"));
    }

    @Test
    public void gsmNeighboursShowTheServingCellAndOneRowPerNeighbour() throws Exception {
        startReady();
        // With visBSIC off, both the BSIC header and each row's BSIC column must be GONE.
        Settings.Current.visBSIC = false;
        ScanNeighboursGSM gsm = open(R.id.btnBrowseStations, ScanNeighboursGSM.class);
        // The serving cell plus six neighbours; row 6 having ARFCN 120 shows the last row has been
        // filled.
        waitFor("rows", () -> rows(gsm, R.id.NeighbourLayout).size() == 7 && text(rows(gsm, R.id.NeighbourLayout).get(6), R.id.NGC_txtARFCN).equals("120"));
        View serving = rows(gsm, R.id.NeighbourLayout).get(0);
        assertEquals(List.of("5", "001", "01", "101", "1005", "-55", "40", "40", "1", "5"),
                List.of(text(serving, R.id.NGC_txtARFCN), text(serving, R.id.NGC_txtMCC), text(serving, R.id.NGC_txtMNC), text(serving, R.id.NGC_txtLAC),
                        text(serving, R.id.NGC_txtID), text(serving, R.id.NGC_txtRXLev), text(serving, R.id.NGC_txtC1), text(serving, R.id.NGC_txtC2),
                        text(serving, R.id.NGC_txtTA), text(serving, R.id.NGC_txtTXPWR)));
        View first = rows(gsm, R.id.NeighbourLayout).get(1);
        assertEquals("12", text(first, R.id.NGC_txtARFCN));
        // The neighbour's level of -74 is shown with 7 added, as -67.
        assertEquals(String.valueOf(-74 + 7), text(first, R.id.NGC_txtRXLev));
        assertEquals(View.GONE, gsm.findViewById(R.id.SNG_lblBSIC).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.NGC_txtBSIC).getVisibility());
        waitFor("record", () -> record("#GSMNEIGHBOURS(AlfaTel)") != null);
        // The record stores the TA value as a quoted string.
        assertTrue(record("#GSMNEIGHBOURS(AlfaTel)").contains("\"TA\":\"1\""));

        back(gsm);
        // Leaving stops the scan, and the modem must become ready again.
        waitFor("scan stopped and modem ready", () -> Main.CurrentModem.CurrentMode == null, 30000);
    }

    @Test
    public void recordFileIsNamedByDayOfMonthAndNoStorageDropsRecords() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "cellmeter");
        settings(HOST, () -> Settings.Current.ConnectionType = 3);
        // A plain file sits where the folder should be, so the collector cannot create it; saving
        // and closing must still finish without an exception.
        Files.writeString(dir.toPath(), "a file where the folder goes");
        main = Robolectric.buildActivity(Main.class).setup().get();
        DataCollector.Instance.SaveScanBand(new ArrayList<>());
        DataCollector.Instance.Close();

        // With the file gone, a new Main creates the folder and a file named by Date's day, month
        // and year and a space; the month counts from 0 and the year from 1900.
        Files.delete(dir.toPath());
        Date now = new Date();
        main = Robolectric.buildActivity(Main.class).setup().get();
        DataCollector.Instance.Close();
        assertTrue(dir.list()[0].startsWith(now.getDate() + "_" + now.getMonth() + "_" + now.getYear() + " "));
    }

    @Test
    public void wcdmaNeighboursShowOneRowPerSetEntry() throws Exception {
        startReady();
        ((Spinner) main.findViewById(R.id.spinner)).setSelection(7);
        // Position 7 of the band spinner is expected to send this band mask.
        waitFor("3G-2100", () -> box.received.contains("AT+CNBP=0x0000000000400000"));
        ScanNeighboursWCDMA wcdma = open(R.id.btnBrowseStations, ScanNeighboursWCDMA.class);
        // Five rows, the last with PSC 402.
        waitFor("rows", () -> rows(wcdma, R.id.NeighbourLayout).size() == 5 && text(rows(wcdma, R.id.NeighbourLayout).get(4), R.id.NWC_txtPSC).equals("402"));
        assertEquals(List.of("1", "Active", "48", "10737", "-68.0", "0", "0", "12", "12", "80", "1536"), texts(rows(wcdma, R.id.NeighbourLayout).get(0)));
        assertEquals(List.of("5", "Async", "402", "10762", "-74.0", "0", "0", "0", "30", "104", "1536"), texts(rows(wcdma, R.id.NeighbourLayout).get(4)));
        waitFor("record", () -> record("#WCDMANEIGHBOURS(AlfaTel)") != null);

        Settings.Current.WCDMAFreqEnabled = true;
        // Turning WCDMAFreqEnabled on while the screen runs changes the first row's frequency from
        // 10737 to 2147.4, which is 10737 / 5.
        waitFor("MHz", () -> text(rows(wcdma, R.id.NeighbourLayout).get(0), R.id.NWC_txtFreq).equals("2147.4"));
    }
}
