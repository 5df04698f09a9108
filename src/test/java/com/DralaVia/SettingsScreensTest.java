/*
 * Drives the settings screens under Robolectric the way a user would, starting from Main's
 * settings button and following each activity a tap starts. Small helpers find settings rows by
 * index, read and type into text views by id, pick options-menu items and press dialog buttons.
 * latestDialog calls idle before fetching the newest AlertDialog. Most tests change values through
 * the screens, press back to leave, then call Settings.Load and check that Settings.Current still
 * holds the changes. The column tests build view ids and Settings field names from prefixes and
 * column names through reflection, so those names must match the layouts and fields exactly.
 */
package com.DralaVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.DralaVia.Engine.ChannelGroup;
import com.DralaVia.Engine.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

/** The settings screens' jobs (issue 6), each run from Main's settings button as a user would. */
public class SettingsScreensTest extends BoxTest {
    /** Starts Main with settings that make no connection and opens its settings list. */
    private SettingsActivity openSettings() throws Exception {
        // settings gets HOST and the ConnectionType change before Main is built, so the values are
        // in place when Main is set up.
        settings(HOST, () -> Settings.Current.ConnectionType = 3);
        main = Robolectric.buildActivity(Main.class).setup().get();
        return openSettingsFromMain();
    }

    private SettingsActivity openSettingsFromMain() {
        // Callers whose main was built by startReady use this directly instead of openSettings;
        // follow turns the click into the started SettingsActivity.
        main.findViewById(R.id.btnPreference).performClick();
        return follow(main, SettingsActivity.class);
    }

    /**
     * Rows are the direct children of llSettings in display order. The first test shows the order:
     * 0 common, 1 channel assignments, 2 GSM neighbours, 3 WCDMA neighbours, 4 balance, 5 BER
     * numbers, 6 about.
     */
    private static View row(SettingsActivity s, int index) {
        return ((LinearLayout) s.findViewById(R.id.llSettings)).getChildAt(index);
    }

    private static <T extends Activity> T openRow(SettingsActivity s, int index, Class<T> type) {
        tap(row(s, index));
        return follow(s, type);
    }

    /** The text view of the given id in a view or an activity. */
    private static TextView tv(Object root, int id) {
        // Activity and View each have findViewById but share no type that declares it, so the root
        // is cast by its runtime class; any other object throws ClassCastException.
        return root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
    }

    private static String text(Object root, int id) {
        return tv(root, id).getText().toString();
    }

    private static void type(Object root, int id, String text) {
        tv(root, id).setText(text);
    }

    private static AlertDialog latestDialog() {
        // idle runs first so that a dialog opened by the click just made is in place before
        // ShadowAlertDialog is asked for the newest one.
        idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Picks an item of the activity's options menu, after checking its title. */
    private static void pickMenu(Activity a, int id, int title) {
        // The RoboMenu is filled by the activity's own onCreateOptionsMenu, so the id and title
        // checks reflect what the screen builds. onOptionsItemSelected must return true for the
        // pick to count as handled.
        Menu menu = new RoboMenu(a);
        assertTrue(a.onCreateOptionsMenu(menu));
        assertEquals(a.getString(title), menu.findItem(id).getTitle().toString());
        assertTrue(a.onOptionsItemSelected(menu.findItem(id)));
    }

    /** The latest dialog's title and message; closes it. */
    private static String error() {
        AlertDialog dialog = latestDialog();
        // The result is the title, a colon and a space, then the message, the same shape the
        // editor test builds from string resources. The dialog is closed with its positive button
        // before returning.
        String text = shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage();
        press(DialogInterface.BUTTON_POSITIVE);
        return text;
    }

    /** Presses a button of the latest dialog. */
    private static void press(int which) {
        latestDialog().getButton(which).performClick();
        // Idling after the click lets work posted by the button run before the caller checks
        // state.
        idle();
    }

    @Test
    public void settingsListShowsSevenRowsAndBackSavesTheFile() throws Exception {
        SettingsActivity s = openSettings();

        ViewGroup list = s.findViewById(R.id.llSettings);
        int[] titles = {R.string.SETTINGS_COMMON, R.string.SETTINGS_CHANNELASSIGNMENTS, R.string.SETTINGS_NEIGHBOURS_GSM,
                R.string.SETTINGS_NEIGHBOURS_WCDMA, R.string.SETTINGS_BALANCE, R.string.SETTINGS_BERNUMBERS, R.string.SETTINGS_ABOUT};
        assertEquals(7, list.getChildCount());
        // Each row's txtHeader must match its title resource in this exact order; the row indices
        // used by the other tests rely on it.
        for (int i = 0; i < 7; i++) assertEquals(s.getString(titles[i]), text(list.getChildAt(i), R.id.txtHeader));

        // The file is deleted first, so the Load below can only succeed from a file written again
        // by onBackPressed; deleteFile returning true also proves that one existed.
        assertTrue(s.deleteFile("settings"));
        s.onBackPressed();
        assertTrue(s.isFinishing());
        // HOST and ConnectionType 3 coming back after Load shows the round trip through the file.
        Settings.Load(s);
        assertEquals(HOST, Settings.Current.ipAddr);
        assertEquals(3, Settings.Current.ConnectionType);
    }

    @Test
    public void commonSettingsSetTheFlagsAndKeepTheAddressOnBack() throws Exception {
        SettingsActivity s = openSettings();
        CommonSettings common = openRow(s, 0, CommonSettings.class);
        // The two flags are captured first because their start values come from the saved
        // settings; each click must invert one. WCDMAFreqEnabled is asserted true afterwards, so
        // the test relies on it starting false.
        boolean peaks = Settings.Current.NonAssignedPeaksEnabled, sort = Settings.Current.EScanSortEnabled;

        common.findViewById(R.id.CS_cbxNonAssignedPeaksEnabled).performClick();
        common.findViewById(R.id.CS_cbxEScanSortEnabled).performClick();
        common.findViewById(R.id.CS_cbxWCDMAFreqEnabled).performClick();
        assertEquals(!peaks, Settings.Current.NonAssignedPeaksEnabled);
        assertEquals(!sort, Settings.Current.EScanSortEnabled);
        assertTrue(Settings.Current.WCDMAFreqEnabled);
        // The address field starts with the saved address; the typed address is checked in
        // Settings.Current only after back on this screen.
        assertEquals(HOST, text(common, R.id.ipAddr));
        type(common, R.id.ipAddr, "192.0.2.7");
        common.onBackPressed();
        assertEquals("192.0.2.7", Settings.Current.ipAddr);

        // After back on the outer list, Load must return the new address and all three flags.
        s.onBackPressed();
        Settings.Load(s);
        assertEquals("192.0.2.7", Settings.Current.ipAddr);
        assertEquals(!peaks, Settings.Current.NonAssignedPeaksEnabled);
        assertEquals(!sort, Settings.Current.EScanSortEnabled);
        assertTrue(Settings.Current.WCDMAFreqEnabled);
    }

    @Test
    public void channelAssignmentsAddEditAndDelete() throws Exception {
        SettingsActivity s = openSettings();
        ChannelAssigmentsSettings cas = openRow(s, 1, ChannelAssigmentsSettings.class);
        LinearLayout list = cas.findViewById(R.id.CAS_llAssigments);
        // groups is the live list inside Settings.Current, so edits made by the editor show up in
        // it without a reload.
        ArrayList<ChannelGroup> groups = Settings.Current.ChannelGroups;
        assertEquals(groups.size(), list.getChildCount());
        View first = list.getChildAt(0);
        assertEquals("MTS", text(first, R.id.CAC_txtOperatorName));
        assertEquals("1-23", text(first, R.id.CAC_txtChannels));
        // The first row shows its group's operator, its range as start-dash-stop, and its colour
        // as the ColorDrawable background of the colour view.
        assertEquals(Color.RED, ((ColorDrawable) first.findViewById(R.id.CAC_viewColor).getBackground()).getColor());

        // Add: an empty editor; Save appends the group with the tapped colour.
        OneAssigmentSettings editor = addEditor(cas);
        assertEquals("", text(editor, R.id.OAS_txtOperator) + text(editor, R.id.OAS_txtStartCh) + text(editor, R.id.OAS_txtEndCh));
        type(editor, R.id.OAS_txtOperator, "Delta");
        type(editor, R.id.OAS_txtStartCh, "900");
        type(editor, R.id.OAS_txtEndCh, "950");
        // Child 3 of the colour strip must give Color.BLUE, as the assertion on the added group
        // checks.
        tap(((LinearLayout) editor.findViewById(R.id.OAS_llColors)).getChildAt(3));
        editor.findViewById(R.id.OAS_btnSave).performClick();
        assertTrue(editor.isFinishing());
        // n is the size after the add, so the new group is the last element at n - 1 and the list
        // must now have n rows.
        int n = groups.size();
        ChannelGroup added = groups.get(n - 1);
        assertEquals("Delta 900-950 " + Color.BLUE, added.Name + " " + added.StartChannel + "-" + added.StopChannel + " " + added.Color);
        assertEquals(n, list.getChildCount());
        assertEquals("900-950", text(list.getChildAt(n - 1), R.id.CAC_txtChannels));

        // Edit the selected row.
        tap(list.getChildAt(0));
        // Change works on the row tapped just before, and the editor opens filled with that
        // group's values.
        cas.findViewById(R.id.CAS_btnChange).performClick();
        editor = follow(cas, OneAssigmentSettings.class);
        assertEquals("MTS", text(editor, R.id.OAS_txtOperator));
        // Only the end channel changes, so the first group becomes 1 to 20 while the group count
        // stays n.
        type(editor, R.id.OAS_txtEndCh, "20");
        editor.findViewById(R.id.OAS_btnSave).performClick();
        assertEquals(20, groups.get(0).StopChannel);
        assertEquals(n, groups.size());
        assertEquals("1-20", text(list.getChildAt(0), R.id.CAC_txtChannels));
        // The edit rebuilt the rows, so none is selected and Delete asks nothing.
        AlertDialog beforeDelete = latestDialog();
        cas.findViewById(R.id.CAS_btnRemove).performClick();
        // Comparing dialog identity before and after the click shows that Remove opened no
        // confirmation.
        assertEquals(beforeDelete, latestDialog());

        // Delete asks first.
        tap(list.getChildAt(n - 1));
        cas.findViewById(R.id.CAS_btnRemove).performClick();
        // The confirmation is open while groups still has n entries; only its positive button
        // removes the tapped last row, the group added earlier.
        assertTrue(latestDialog().isShowing());
        assertEquals(n, groups.size());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(n - 1, groups.size());
        assertEquals(n - 1, list.getChildCount());
        assertFalse(groups.contains(added));

        cas.onBackPressed();
        // Load must return n - 1 groups with stop channel 20, so both the delete and the edit
        // reached the file.
        Settings.Load(s);
        assertEquals(n - 1, Settings.Current.ChannelGroups.size());
        assertEquals(20, Settings.Current.ChannelGroups.get(0).StopChannel);
    }

    private static int id(String name) throws Exception {
        // Reads a static field of the generated R.id class by name; an unknown name throws
        // NoSuchFieldException and fails the test.
        return R.id.class.getField(name).getInt(null);
    }

    private static boolean flag(String name) throws Exception {
        // Reads a field of Settings.Current by name, such as visMCC built from vis and a column
        // name; a field that is not boolean fails the cast.
        return (Boolean) Settings.class.getField(name).get(Settings.Current);
    }

    /**
     * On a column settings screen: each check box turns its vis flag off, and on again unless it is
     * the hidden one; save default, then turning the hidden one on and load default turn it off again.
     */
    private static void hideColumn(Activity a, String cbx, String[] cols, String hidden) throws Exception {
        for (String c : cols) {
            // Check box ids are the prefix, the column and Visibility, e.g. SNG_cbx with MCC gives
            // SNG_cbxMCCVisibility.
            CheckBox box = a.findViewById(id(cbx + c + "Visibility"));
            box.performClick();
            // The first click must clear the column's vis flag, so every column has to start
            // visible; a second click restores every column except the hidden one.
            assertFalse(c, flag("vis" + c));
            if (!c.equals(hidden)) box.performClick();
            assertEquals(c, !c.equals(hidden), flag("vis" + c));
        }
        // Menu item 1 saves the current flags as defaults; with only the hidden column off, its
        // visDef flag must be false.
        pickMenu(a, 1, R.string.SaveDefault);
        assertFalse(flag("visDef" + hidden));
        // Turning the hidden column back on and then picking item 2 must bring back the saved
        // default, which is off.
        a.findViewById(id(cbx + hidden + "Visibility")).performClick();
        assertTrue(flag("vis" + hidden));
        pickMenu(a, 2, R.string.LoadDefault);
        assertFalse(flag("vis" + hidden));
        a.onBackPressed();
    }

    /** From Main, opens the neighbour screen and checks that only the hidden column is gone, in the header and the rows. */
    private <T extends Activity> T checkColumns(Class<T> type, String lbl, String txt, int rowCount, String[] cols, String hidden)
            throws Exception {
        main.findViewById(R.id.btnBrowseStations).performClick();
        T screen = follow(main, type);
        LinearLayout rows = screen.findViewById(R.id.NeighbourLayout);
        // waitFor polls until the rows reach the expected count, which the callers give as 7 for
        // GSM and 5 for WCDMA.
        waitFor("neighbour rows", () -> rows.getChildCount() == rowCount);
        for (String c : cols) {
            int visibility = c.equals(hidden) ? View.GONE : View.VISIBLE;
            assertEquals(c, visibility, screen.findViewById(id(lbl + c)).getVisibility());
            // Child 1 of the rows is checked, with ids built from the txt prefix and the column
            // name; only the hidden column may be GONE.
            assertEquals(c, visibility, rows.getChildAt(1).findViewById(id(txt + c)).getVisibility());
        }
        return screen;
    }

    @Test
    public void gsmNeighbourColumnsFollowTheirCheckBoxes() throws Exception {
        startReady();
        SettingsActivity s = openSettingsFromMain();
        String[] cols = {"ARFCN", "MCC", "MNC", "LAC", "ID", "BSIC", "RXLev", "C1", "C2", "TA", "TXPWR"};
        // MCC is the one column left hidden on the settings screen; checkColumns then expects it
        // gone from the list.
        hideColumn(openRow(s, 2, ScanNeighboursGSMSettings.class), "SNG_cbx", cols, "MCC");
        s.onBackPressed();

        checkColumns(ScanNeighboursGSM.class, "SNG_lbl", "NGC_txt", 7, cols, "MCC").onBackPressed();
    }

    @Test
    public void wcdmaNeighbourColumnsFollowTheirCheckBoxes() throws Exception {
        // The mode is set before Main starts, and the browse button then has to lead to the WCDMA
        // neighbour screen.
        settings(HOST, () -> Settings.Current.Mode = Settings.NetworkMode.WCDMA2100);
        startReady();
        SettingsActivity s = openSettingsFromMain();
        String[] cols = {"Type", "PSC", "Freq", "RSSI", "SSC", "Sttd", "TotEcio", "Ecio", "Rscp", "WinSize"};
        hideColumn(openRow(s, 3, ScanNeighboursWCDMASettings.class), "SNWS_cbx", cols, "PSC");
        s.onBackPressed();

        checkColumns(ScanNeighboursWCDMA.class, "SNW_lbl", "NWC_txt", 5, cols, "PSC").onBackPressed();
    }

    @Test
    public void balanceAndBerDialogsShowAndStoreSixNumbers() throws Exception {
        SettingsActivity s = openSettings();
        // A BER number is set before the dialog opens so its second field can be checked against
        // it.
        Settings.Current.BerNumber2 = "+15550100003";
        int[] ids = {R.id.ND_txtNumber1, R.id.ND_txtNumber2, R.id.ND_txtNumber3, R.id.ND_txtNumber4, R.id.ND_txtNumber5, R.id.ND_txtNumber6};

        tap(row(s, 4));
        View v = shadowOf(latestDialog()).getView();
        // Row 4 opens the balance dialog; each of the six fields must start with the same code.
        for (int id : ids) assertEquals("*100#", text(v, id));
        // Each typed value differs by index, so the joined string after Load shows that each value
        // reached its own field, in order.
        for (int i = 0; i < 6; i++) type(v, ids[i], "*10" + i + "#");
        press(DialogInterface.BUTTON_POSITIVE);

        tap(row(s, 5));
        // Row 5 opens the BER dialog, which uses the same six field ids.
        v = shadowOf(latestDialog()).getView();
        assertEquals("+15550100003", text(v, ids[1]));
        for (int i = 0; i < 6; i++) type(v, ids[i], "+1555010000" + i);
        press(DialogInterface.BUTTON_POSITIVE);

        s.onBackPressed();
        Settings.Load(s);
        Settings c = Settings.Current;
        // Joining the six values with spaces checks their order and content in one assertion.
        assertEquals("*100# *101# *102# *103# *104# *105#", String.join(" ", c.BalanceNumber1, c.BalanceNumber2,
                c.BalanceNumber3, c.BalanceNumber4, c.BalanceNumber5, c.BalanceNumber6));
        assertEquals("+15550100000 +15550100001 +15550100002 +15550100003 +15550100004 +15550100005", String.join(" ",
                c.BerNumber1, c.BerNumber2, c.BerNumber3, c.BerNumber4, c.BerNumber5, c.BerNumber6));
    }

    @Test
    public void aboutShowsTheAppNameAndVersion() throws Exception {
        SettingsActivity s = openSettings();
        tap(row(s, 6));
        AlertDialog about = latestDialog();
        assertTrue(about.isShowing());
        // The first child of the dialog's view must be the line showing the name and version.
        TextView line = (TextView) ((ViewGroup) shadowOf(about).getView()).getChildAt(0);
        String version = s.getPackageManager().getPackageInfo(s.getPackageName(), 0).versionName;
        String shown = line.getText().toString();
        // The shown line is compared in lower case as a prefix made of the name, a space, v, a
        // space and the version; any text after it is allowed.
        assertTrue(shown, shown.toLowerCase().startsWith(s.getString(R.string.app_name).toLowerCase() + " v " + version));
    }

    @Test
    public void savedSettingsAreWhatTheNextMainShows() throws Exception {
        startReady();
        Spinner bands = main.findViewById(R.id.spinner), sims = main.findViewById(R.id.simSpinner);
        bands.setSelection(1);
        // waitFor polls because the band save is only checked some time after selecting index 1.
        waitFor("band saved", () -> Settings.Current.Mode == Settings.NetworkMode.DCS1800);
        sims.setSelection(2);
        // Index 2 is the third SIM, and its name must gain an operator in parentheses.
        waitFor("SIM 3 operator", () -> "SIM 3 (AlfaTel)".equals(Settings.Current.SIM3Name));
        // Settings are opened and left so that back on the settings list writes the file the next
        // Main reads.
        openSettingsFromMain().onBackPressed();

        // With Current cleared, the next Main can only get its values by loading.
        Settings.Current = null;
        Main next = Robolectric.buildActivity(Main.class).setup().get();
        Spinner nextBands = next.findViewById(R.id.spinner), nextSims = next.findViewById(R.id.simSpinner);
        assertEquals("DCS1800", nextBands.getSelectedItem());
        assertEquals("SIM 3 (AlfaTel)", nextSims.getSelectedItem());
        String names = "";
        for (int i = 0; i < nextSims.getCount(); i++) names += nextSims.getItemAtPosition(i) + ";";
        // Listing every item with semicolons shows six SIM entries, with an operator name on only
        // SIM 1 and SIM 3.
        assertEquals("SIM 1 (AlfaTel);SIM 2;SIM 3 (AlfaTel);SIM 4;SIM 5;SIM 6;", names);
    }

    /** Opens the editor with Add on the channel assignment screen. */
    private OneAssigmentSettings addEditor(ChannelAssigmentsSettings cas) {
        cas.findViewById(R.id.CAS_btnAdd).performClick();
        return follow(cas, OneAssigmentSettings.class);
    }

    @Test
    public void editorRefusesEmptyOperatorEmptyRangeAndReversedRange() throws Exception {
        ChannelAssigmentsSettings cas = openRow(openSettings(), 1, ChannelAssigmentsSettings.class);
        int n = Settings.Current.ChannelGroups.size();
        OneAssigmentSettings editor = addEditor(cas);
        View save = editor.findViewById(R.id.OAS_btnSave);
        // With every field empty, Save must fail on the operator first.
        save.performClick();
        String noOperator = error();
        type(editor, R.id.OAS_txtOperator, "Delta");
        type(editor, R.id.OAS_txtStartCh, "40");
        // With a start but no end, Save must give the first range error.
        save.performClick();
        String noRange = error();
        // The range 40 to 30 is reversed and must give the second range error.
        type(editor, R.id.OAS_txtEndCh, "30");
        save.performClick();
        String reversed = error();
        // 99999999999 does not fit in an int, and it must give the first range error, not the
        // reversed one, even though it is larger than the end.
        type(editor, R.id.OAS_txtStartCh, "99999999999");
        save.performClick();
        String tooLarge = error();
        // Start is set back to 40 so that only the end field decides the next save.
        type(editor, R.id.OAS_txtStartCh, "40");
        String title = editor.getString(R.string.EDIT_ERROR_TITLE) + ": ";
        assertEquals(title + editor.getString(R.string.EDIT_ERROR_OPERATOR), noOperator);
        assertEquals(title + editor.getString(R.string.EDIT_ERROR_RANGE1), noRange);
        assertEquals(title + editor.getString(R.string.EDIT_ERROR_RANGE2), reversed);
        assertEquals(title + editor.getString(R.string.EDIT_ERROR_RANGE1), tooLarge);
        // None of the four refused saves closed the editor or added a group.
        assertFalse(editor.isFinishing());
        assertEquals(n, Settings.Current.ChannelGroups.size());

        // Equal bounds make a one-channel group.
        type(editor, R.id.OAS_txtEndCh, "40");
        // Equal bounds of 40 and 40 are accepted, and the new group lands at index n with stop
        // channel 40.
        save.performClick();
        assertTrue(editor.isFinishing());
        assertEquals(40, Settings.Current.ChannelGroups.get(n).StopChannel);
    }

    @Test
    public void editorKeepsAnUnlistedColourAndAFormWithoutAGroupAdds() throws Exception {
        ChannelAssigmentsSettings cas = openRow(openSettings(), 1, ChannelAssigmentsSettings.class);
        LinearLayout list = cas.findViewById(R.id.CAS_llAssigments);
        ArrayList<ChannelGroup> groups = Settings.Current.ChannelGroups;
        // The group is given CYAN directly, and saving without tapping the colour strip must leave
        // that colour in place.
        groups.get(0).Color = Color.CYAN;
        tap(list.getChildAt(0));
        cas.findViewById(R.id.CAS_btnChange).performClick();
        OneAssigmentSettings editor = follow(cas, OneAssigmentSettings.class);
        editor.findViewById(R.id.OAS_btnSave).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(Color.CYAN, groups.get(0).Color);

        int n = groups.size();
        OneAssigmentSettings.SetGroup(null);
        // No group and no Add mode are set in the editor's static state, and the editor is built
        // directly rather than started from the list screen.
        OneAssigmentSettings.IsAddMode = false;
        editor = Robolectric.buildActivity(OneAssigmentSettings.class).setup().get();
        type(editor, R.id.OAS_txtOperator, "Delta");
        type(editor, R.id.OAS_txtStartCh, "900");
        type(editor, R.id.OAS_txtEndCh, "950");
        editor.findViewById(R.id.OAS_btnSave).performClick();
        assertEquals(n + 1, groups.size());
        // With no colour tapped, the added group gets Color.RED.
        assertEquals("Delta 900-950 " + Color.RED, groups.get(n).Name + " " + groups.get(n).StartChannel + "-" + groups.get(n).StopChannel + " " + groups.get(n).Color);
        // The list screen, still open, must show n + 1 rows even though it did not start this
        // editor.
        assertEquals(n + 1, list.getChildCount());
    }

    @Test
    public void wcdmaRssiColumnHasADefaultToSaveAndLoad() throws Exception {
        // A one-column run of hideColumn: RSSI is cleared, saved as default, turned on, then
        // loaded back off.
        hideColumn(openRow(openSettings(), 3, ScanNeighboursWCDMASettings.class), "SNWS_cbx", new String[]{"RSSI"}, "RSSI");
    }

    @Test
    public void editAndDeleteDoNothingWithoutASelectedRow() throws Exception {
        ChannelAssigmentsSettings cas = openRow(openSettings(), 1, ChannelAssigmentsSettings.class);
        View first = ((LinearLayout) cas.findViewById(R.id.CAS_llAssigments)).getChildAt(0);
        tap(first);
        // Two taps on the same row select it and then deselect it, leaving no selected item.
        tap(first);
        assertNull(cas.getSelectedItem());
        AlertDialog before = latestDialog();
        cas.findViewById(R.id.CAS_btnChange).performClick();
        cas.findViewById(R.id.CAS_btnRemove).performClick();
        // Neither Change nor Remove may start an activity or open a dialog.
        assertNull(shadowOf(cas).getNextStartedActivity());
        assertEquals(before, latestDialog());
        // The group count must still be 9, so nothing was removed.
        assertEquals(9, Settings.Current.ChannelGroups.size());
    }
}
