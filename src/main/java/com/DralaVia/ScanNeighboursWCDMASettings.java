/*
 * Edits ten boolean flags in Settings.Current through ten checkboxes. onCreate copies the current
 * vis* values into the boxes and then registers the activity as their listener, so every later
 * toggle is written straight back through onCheckedChanged. An options menu either copies the box
 * states into the visDef* flags or loads those flags back into the boxes. Loading goes through
 * setChecked, so the listener updates the current flags as well. Nothing here writes to storage.
 */
package com.DralaVia;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.DralaVia.Engine.Settings;

import java.lang.reflect.Field;

public class ScanNeighboursWCDMASettings extends Activity implements
        CompoundButton.OnCheckedChangeListener {
    /**
     * Every field whose name contains "cbx" must be a CheckBox, because the reflection loop in
     * onCreate casts each such field and attaches the listener to it. A new field with that prefix
     * but another type would throw ClassCastException, and a new checkbox gets a listener only if
     * its name holds the prefix.
     */
    CheckBox cbxSSC, cbxSttd, cbxTotEcio, cbxRscp, cbxType, cbxRSSI, cbxEcio, cbxFreq, cbxWinSize, cbxPSC;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scanneighbourswcdmasettings);
        cbxPSC = findViewById(R.id.SNWS_cbxPSCVisibility);
        cbxFreq = findViewById(R.id.SNWS_cbxFreqVisibility);
        cbxRSSI = findViewById(R.id.SNWS_cbxRSSIVisibility);

        cbxSSC = findViewById(R.id.SNWS_cbxSSCVisibility);
        cbxSttd = findViewById(R.id.SNWS_cbxSttdVisibility);
        cbxTotEcio = findViewById(R.id.SNWS_cbxTotEcioVisibility);
        cbxEcio = findViewById(R.id.SNWS_cbxEcioVisibility);
        cbxRscp = findViewById(R.id.SNWS_cbxRscpVisibility);
        cbxWinSize = findViewById(R.id.SNWS_cbxWinSizeVisibility);

        cbxType = findViewById(R.id.SNWS_cbxTypeVisibility);

        // The boxes are filled before any listener is attached, so these calls do not write back
        // into Settings.Current.
        cbxFreq.setChecked(Settings.Current.visFreq);
        cbxRSSI.setChecked(Settings.Current.visRSSI);
        cbxPSC.setChecked(Settings.Current.visPSC);
        cbxRscp.setChecked(Settings.Current.visRscp);
        cbxSSC.setChecked(Settings.Current.visSSC);
        cbxSttd.setChecked(Settings.Current.visSttd);
        cbxTotEcio.setChecked(Settings.Current.visTotEcio);
        cbxEcio.setChecked(Settings.Current.visEcio);
        cbxWinSize.setChecked(Settings.Current.visWinSize);

        cbxType.setChecked(Settings.Current.visType);
        // Register this activity as listener on every checkbox field (found by the "cbx" name prefix)
        for (Field field : this.getClass().getDeclaredFields()) {
            if (field.getName().contains("cbx")) {
                try {
                    CheckBox cbx = (CheckBox) field.get(this);
                    cbx.setOnCheckedChangeListener(this);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Maps the view id to its flag, where b is the new checked state. An id with no case here,
        // such as a newly added checkbox, is ignored, so its state is never stored.
        switch (compoundButton.getId()) {
            case R.id.SNWS_cbxTypeVisibility:
                Settings.Current.visType = b;
                break;
            case R.id.SNWS_cbxPSCVisibility:
                Settings.Current.visPSC = b;
                break;
            case R.id.SNWS_cbxFreqVisibility:
                Settings.Current.visFreq = b;
                break;
            case R.id.SNWS_cbxRSSIVisibility:
                Settings.Current.visRSSI = b;
                break;
            case R.id.SNWS_cbxSSCVisibility:
                Settings.Current.visSSC = b;
                break;
            case R.id.SNWS_cbxSttdVisibility:
                Settings.Current.visSttd = b;
                break;
            case R.id.SNWS_cbxTotEcioVisibility:
                Settings.Current.visTotEcio = b;
                break;
            case R.id.SNWS_cbxEcioVisibility:
                Settings.Current.visEcio = b;
                break;
            case R.id.SNWS_cbxRscpVisibility:
                Settings.Current.visRscp = b;
                break;
            case R.id.SNWS_cbxWinSizeVisibility:
                Settings.Current.visWinSize = b;
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 1 and 2 are the values onOptionsItemSelected switches on, so changing one means
        // changing the other.
        menu.add(Menu.NONE, 1, 1, R.string.SaveDefault);
        menu.add(Menu.NONE, 2, 2, R.string.LoadDefault);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                SaveDefaults();
                break;
            case 2:
                LoadDefaults();
                break;
        }
        // Returns true for every item, including ids it does not handle.
        return true;
    }

    private void LoadDefaults() {
        // Each setChecked that changes a box fires onCheckedChanged, so loading defaults also
        // overwrites the matching current vis* flag. A box already in its default state fires
        // nothing, but because the listener keeps box and flag equal, that flag already agrees.
        cbxType.setChecked(Settings.Current.visDefType);
        cbxPSC.setChecked(Settings.Current.visDefPSC);
        cbxFreq.setChecked(Settings.Current.visDefFreq);
        cbxRSSI.setChecked(Settings.Current.visDefRSSI);
        cbxSSC.setChecked(Settings.Current.visDefSSC);
        cbxSttd.setChecked(Settings.Current.visDefSttd);
        cbxTotEcio.setChecked(Settings.Current.visDefTotEcio);
        cbxEcio.setChecked(Settings.Current.visDefEcio);
        cbxRscp.setChecked(Settings.Current.visDefRscp);
        cbxWinSize.setChecked(Settings.Current.visDefWinSize);
    }

    private void SaveDefaults() {
        // Copies each box's state into its default flag. The current flags are left alone because
        // the listener already keeps them equal to the boxes.
        Settings.Current.visDefType = cbxType.isChecked();
        Settings.Current.visDefPSC = cbxPSC.isChecked();
        Settings.Current.visDefFreq = cbxFreq.isChecked();
        Settings.Current.visDefRSSI = cbxRSSI.isChecked();
        Settings.Current.visDefSSC = cbxSSC.isChecked();
        Settings.Current.visDefSttd = cbxSttd.isChecked();
        Settings.Current.visDefTotEcio = cbxTotEcio.isChecked();
        Settings.Current.visDefEcio = cbxEcio.isChecked();
        Settings.Current.visDefRscp = cbxRscp.isChecked();
        Settings.Current.visDefWinSize = cbxWinSize.isChecked();
    }
}
