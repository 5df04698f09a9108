/*
 * Lets the user choose which columns the GSM neighbour screen shows, and keep a default set. Each
 * checkbox starts from its flag in Settings.Current and, through onCheckedChanged, writes the flag
 * back whenever it changes. The options menu either copies the current flags into the default
 * flags or loads the defaults back into the checkboxes. Loading works only through the checkboxes:
 * each setChecked that changes a box fires the listener, which updates the current flag.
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

public class ScanNeighboursGSMSettings extends Activity implements CompoundButton.OnCheckedChangeListener
{


    /**
     * One checkbox per column. The reflection loop in onCreate relies on each of these field names
     * containing "cbx".
     */
    CheckBox cbxARFCN, cbxMCC,cbxMNC,cbxLAC,cbxID,cbxBSIC,cbxRXLev,cbxC1,cbxC2,cbxTA,cbxTXPWR;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.scanneighboursgsmsettings);

        cbxARFCN = findViewById(R.id.SNG_cbxARFCNVisibility);
        cbxMCC = findViewById(R.id.SNG_cbxMCCVisibility);
        cbxMNC = findViewById(R.id.SNG_cbxMNCVisibility);
        cbxLAC = findViewById(R.id.SNG_cbxLACVisibility);
        cbxID = findViewById(R.id.SNG_cbxIDVisibility);
        cbxBSIC = findViewById(R.id.SNG_cbxBSICVisibility);
        cbxRXLev = findViewById(R.id.SNG_cbxRXLevVisibility);
        cbxC1 = findViewById(R.id.SNG_cbxC1Visibility);
        cbxC2 = findViewById(R.id.SNG_cbxC2Visibility);
        cbxTA = findViewById(R.id.SNG_cbxTAVisibility);
        cbxTXPWR = findViewById(R.id.SNG_cbxTXPWRVisibility);

        // The boxes are set before any listener is attached, so these initial values write nothing
        // back to Settings.
        cbxARFCN.setChecked(Settings.Current.visARFCN);
        cbxMCC.setChecked(Settings.Current.visMCC);
        cbxMNC.setChecked(Settings.Current.visMNC);
        cbxLAC.setChecked(Settings.Current.visLAC);
        cbxID.setChecked(Settings.Current.visID);
        cbxBSIC.setChecked(Settings.Current.visBSIC);
        cbxRXLev.setChecked(Settings.Current.visRXLev);
        cbxC1.setChecked(Settings.Current.visC1);
        cbxC2.setChecked(Settings.Current.visC2);
        cbxTA.setChecked(Settings.Current.visTA);
        cbxTXPWR.setChecked(Settings.Current.visTXPWR);

        // Register this activity as listener on every "cbx" field
        Field[] fields = this.getClass().getDeclaredFields();
        for (Field field : fields)
        {
            // Any declared field whose name contains "cbx" is treated as a CheckBox; here those
            // are the 11 checkbox fields. Reading them by reflection succeeds because the call
            // runs inside the class that declares them.
            if (field.getName().contains("cbx"))
            {
                CheckBox cbx;
                try
                {
                    cbx = (CheckBox)(field.get(this));
                    cbx.setOnCheckedChangeListener(this);
                }
                catch (IllegalAccessException e)
                {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b)
    {
        // Maps the changed box's view id to its flag, with b as the box's new checked state. An id
        // not listed changes nothing.
        switch (compoundButton.getId())
        {
            case R.id.SNG_cbxARFCNVisibility:   Settings.Current.visARFCN =b;       break;
            case R.id.SNG_cbxMCCVisibility:     Settings.Current.visMCC =b;         break;
            case R.id.SNG_cbxMNCVisibility:     Settings.Current.visMNC =b;         break;
            case R.id.SNG_cbxLACVisibility:     Settings.Current.visLAC =b;         break;
            case R.id.SNG_cbxIDVisibility:      Settings.Current.visID =b;          break;
            case R.id.SNG_cbxBSICVisibility:    Settings.Current.visBSIC =b;        break;

            case R.id.SNG_cbxRXLevVisibility:   Settings.Current.visRXLev =b;       break;
            case R.id.SNG_cbxC1Visibility:      Settings.Current.visC1 =b;          break;

            case R.id.SNG_cbxC2Visibility:      Settings.Current.visC2 =b;          break;
            case R.id.SNG_cbxTXPWRVisibility:   Settings.Current.visTXPWR =b;       break;

            case R.id.SNG_cbxTAVisibility:      Settings.Current.visTA =b;          break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Item ids 1 and 2 are the values matched in onOptionsItemSelected.
        menu.add(Menu.NONE, 1, 1, R.string.SaveDefault);
        menu.add(Menu.NONE, 2, 2, R.string.LoadDefault);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case 1: SaveDefaults(); break;
            case 2: LoadDefaults(); break;
        }
        // Returns true for every item, including ids other than 1 and 2.
        return true;
    }

    /**
     * Copies each current flag into its default counterpart; the checkboxes are left as they are.
     */
    private void  SaveDefaults()
    {
        Settings.Current.visDefARFCN=Settings.Current.visARFCN;
        Settings.Current.visDefBSIC=Settings.Current.visBSIC;
        Settings.Current.visDefC1=Settings.Current.visC1;
        Settings.Current.visDefC2=Settings.Current.visC2;
        Settings.Current.visDefID=Settings.Current.visID;
        Settings.Current.visDefLAC=Settings.Current.visLAC;
        Settings.Current.visDefMCC=Settings.Current.visMCC;
        Settings.Current.visDefMNC=Settings.Current.visMNC;
        Settings.Current.visDefRXLev=Settings.Current.visRXLev;
        Settings.Current.visDefTA=Settings.Current.visTA;
        Settings.Current.visDefTXPWR=Settings.Current.visTXPWR;
    }

    /**
     * Sets each box from its default flag. A box whose state changes fires onCheckedChanged, which
     * copies the value into the current flag. A box that already matches fires nothing, and its
     * current flag already equals the default.
     */
    private void LoadDefaults()
    {
        cbxARFCN.setChecked(Settings.Current.visDefARFCN) ;
        cbxBSIC.setChecked(Settings.Current.visDefBSIC);
        cbxC1.setChecked(Settings.Current.visDefC1);
        cbxC2.setChecked(Settings.Current.visDefC2);
        cbxID.setChecked(Settings.Current.visDefID);
        cbxLAC.setChecked(Settings.Current.visDefLAC);
        cbxMCC.setChecked(Settings.Current.visDefMCC);
        cbxMNC.setChecked(Settings.Current.visDefMNC);
        cbxRXLev.setChecked(Settings.Current.visDefRXLev);
        cbxTA.setChecked(Settings.Current.visDefTA);
        cbxTXPWR.setChecked(Settings.Current.visDefTXPWR);
    }


}
