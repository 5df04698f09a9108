/*
 * Builds the settings menu. onCreate creates seven SettingsControl rows, gives each one an
 * OnClickEventHandler, and adds them to llSettings at the end. Four rows open other settings
 * activities through the private startActivity(Class) helper. Two rows open a six-field number
 * dialog that edits one group of Settings.Current strings, and one row shows a fixed version text.
 * Edits made here and in the child screens are held in Settings.Current, and Settings.Save is
 * called when the user leaves with the back key.
 */
package com.DralaVia;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DralaVia.Engine.Controls.SettingsControl;
import com.DralaVia.Engine.MessageBox;
import com.DralaVia.Engine.Settings;

import java.io.IOException;

public class SettingsActivity extends Activity {
    /**
     * Container from the settings layout that receives all rows at the end of onCreate.
     */
    LinearLayout llSettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.SETTINGS_TITLE));
        setContentView(R.layout.settings);
        llSettings = findViewById(R.id.llSettings);

        SettingsControl lsiCommon = new SettingsControl(this,
                getString(R.string.SETTINGS_COMMON));
        lsiCommon.Click = new SettingsControl.OnClickEventHandler() {
            @Override
            public void onClick() {
                // Resolves to the private startActivity(Class) below, which builds an explicit
                // Intent for the given class.
                startActivity(CommonSettings.class);
            }
        };

        SettingsControl lsiChannel = new SettingsControl(this,
                getString(R.string.SETTINGS_CHANNELASSIGNMENTS));
        lsiChannel.Click = new SettingsControl.OnClickEventHandler() {
            @Override
            public void onClick() {

                startActivity(ChannelAssigmentsSettings.class);
            }
        };

        SettingsControl lsiNeighboursGSM = new SettingsControl(this,
                getString(R.string.SETTINGS_NEIGHBOURS_GSM));
        lsiNeighboursGSM.Click = new SettingsControl.OnClickEventHandler() {
            @Override
            public void onClick() {
                startActivity(ScanNeighboursGSMSettings.class);
            }
        };

        SettingsControl lsiNeighboursWCDMA = new SettingsControl(this,
                getString(R.string.SETTINGS_NEIGHBOURS_WCDMA));
        lsiNeighboursWCDMA.Click = new SettingsControl.OnClickEventHandler() {
            @Override
            public void onClick() {
                startActivity(ScanNeighboursWCDMASettings.class);
            }
        };

        SettingsControl lsiBalanceNumber = new SettingsControl(this,
                getString(R.string.SETTINGS_BALANCE));
        lsiBalanceNumber.Click = new SettingsControl.OnClickEventHandler() {
            @Override
            public void onClick() {
                // The dialog view is inflated fresh on each click, so the fields always start from
                // the values now stored in Settings.Current rather than from an earlier, cancelled
                // edit.
                View v = getLayoutInflater().inflate(R.layout.numberdialog, null);
                final TextView txtNumber1 = v.findViewById(R.id.ND_txtNumber1);
                final TextView txtNumber2 = v.findViewById(R.id.ND_txtNumber2);
                final TextView txtNumber3 = v.findViewById(R.id.ND_txtNumber3);
                final TextView txtNumber4 = v.findViewById(R.id.ND_txtNumber4);
                final TextView txtNumber5 = v.findViewById(R.id.ND_txtNumber5);
                final TextView txtNumber6 = v.findViewById(R.id.ND_txtNumber6);

                txtNumber1.setText(Settings.Current.BalanceNumber1);
                txtNumber2.setText(Settings.Current.BalanceNumber2);
                txtNumber3.setText(Settings.Current.BalanceNumber3);
                txtNumber4.setText(Settings.Current.BalanceNumber4);
                txtNumber5.setText(Settings.Current.BalanceNumber5);
                txtNumber6.setText(Settings.Current.BalanceNumber6);
                // Only the listener passed here writes values back, so edits are kept only when
                // MessageBox invokes it. The fourth argument is null.
                MessageBox.New(SettingsActivity.this,
                        v,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface,
                                                int i) {
                                // Text is stored exactly as typed, with no check on format, so an
                                // empty field stores an empty string.
                                Settings.Current.BalanceNumber1 = txtNumber1.getText().toString();
                                Settings.Current.BalanceNumber2 = txtNumber2.getText().toString();
                                Settings.Current.BalanceNumber3 = txtNumber3.getText().toString();
                                Settings.Current.BalanceNumber4 = txtNumber4.getText().toString();
                                Settings.Current.BalanceNumber5 = txtNumber5.getText().toString();
                                Settings.Current.BalanceNumber6 = txtNumber6.getText().toString();
                            }
                        }, null).show();
            }
        };

        // SignalQuality.CallToNumber reads these six numbers by picking the field named
        // "BerNumber" followed by Settings.Current.SelectedSim; for example, SelectedSim 3 reads
        // BerNumber3. Renaming these fields breaks that lookup.
        SettingsControl lsiBerCheckNumbers = new SettingsControl(this,
                getString(R.string.SETTINGS_BERNUMBERS));
        lsiBerCheckNumbers.Click = new SettingsControl.OnClickEventHandler() {
            @Override
            public void onClick() {
                View v = getLayoutInflater().inflate(R.layout.numberdialog, null);
                final TextView txtNumber1 = v.findViewById(R.id.ND_txtNumber1);
                final TextView txtNumber2 = v.findViewById(R.id.ND_txtNumber2);
                final TextView txtNumber3 = v.findViewById(R.id.ND_txtNumber3);
                final TextView txtNumber4 = v.findViewById(R.id.ND_txtNumber4);
                final TextView txtNumber5 = v.findViewById(R.id.ND_txtNumber5);
                final TextView txtNumber6 = v.findViewById(R.id.ND_txtNumber6);

                txtNumber1.setText(Settings.Current.BerNumber1);
                txtNumber2.setText(Settings.Current.BerNumber2);
                txtNumber3.setText(Settings.Current.BerNumber3);
                txtNumber4.setText(Settings.Current.BerNumber4);
                txtNumber5.setText(Settings.Current.BerNumber5);
                txtNumber6.setText(Settings.Current.BerNumber6);
                MessageBox.New(SettingsActivity.this,
                        v,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface,
                                                int i) {
                                // SignalQuality sends ATD only for a non-empty number, so leaving
                                // this entry empty means no call is dialled for that SIM.
                                Settings.Current.BerNumber1 = txtNumber1.getText().toString();
                                Settings.Current.BerNumber2 = txtNumber2.getText().toString();
                                Settings.Current.BerNumber3 = txtNumber3.getText().toString();
                                Settings.Current.BerNumber4 = txtNumber4.getText().toString();
                                Settings.Current.BerNumber5 = txtNumber5.getText().toString();
                                Settings.Current.BerNumber6 = txtNumber6.getText().toString();
                            }
                        }, null).show();
            }
        };

        SettingsControl lsiAbout = new SettingsControl(this,
                getString(R.string.SETTINGS_ABOUT));
        lsiAbout.Click = new SettingsControl.OnClickEventHandler() {
            @Override
            public void onClick() {
                // The about box is built in code rather than from a layout. It shows a single text
                // line, and both handler arguments are null.
                LinearLayout view = new LinearLayout(SettingsActivity.this);
                view.setOrientation(LinearLayout.VERTICAL);
                TextView txtAbout = new TextView(SettingsActivity.this);
                txtAbout.setText("CellMeter v 1.0.0");
                view.addView(txtAbout);
                MessageBox.New(SettingsActivity.this, view, null, null).show();
            }
        };

        // Rows are added only after all their handlers are set, and this order is the order the
        // user sees.
        llSettings.addView(lsiCommon);
        llSettings.addView(lsiChannel);
        llSettings.addView(lsiNeighboursGSM);
        llSettings.addView(lsiNeighboursWCDMA);
        llSettings.addView(lsiBalanceNumber);
        llSettings.addView(lsiBerCheckNumbers);
        llSettings.addView(lsiAbout);
    }

    @Override
    public void onBackPressed() {
        try {
            // Settings are persisted here, when the user leaves with the back key. A failed save
            // is only printed, and the screen still closes.
            Settings.Save();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        super.onBackPressed();
    }

    /**
     * This overload takes a class and targets that activity inside this app with an explicit
     * Intent. The call below, which passes an Intent, goes to Activity.startActivity.
     */
    private void startActivity(Class<?> activityClass) {
        Intent intent = new Intent();
        intent.setClass(this, activityClass);
        startActivity(intent);
    }
}
