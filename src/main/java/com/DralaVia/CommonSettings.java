/*
 * Binds three checkboxes and an IP address field to Settings.Current. Each checkbox writes its
 * boolean field as soon as it is toggled. The text field is copied back only when the user presses
 * back. Nothing here writes the settings to storage.
 */
package com.DralaVia;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.DralaVia.Engine.Settings;

public class CommonSettings extends Activity
{
    CheckBox cbxNonAssignedPeaksEnabled, cbxEScanSortEnabled, cbxWCDMAFreqEnabled;
    EditText etIpAddr;
    Button btnConnect;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.commonsettings);

        cbxNonAssignedPeaksEnabled = findViewById(R.id.CS_cbxNonAssignedPeaksEnabled);
        // The stored value is applied before the listener is attached, so the initial state causes
        // no write.
        cbxNonAssignedPeaksEnabled.setChecked(Settings.Current.NonAssignedPeaksEnabled);
        cbxNonAssignedPeaksEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Settings.Current.NonAssignedPeaksEnabled = b;
            }
        });

        cbxEScanSortEnabled = findViewById(R.id.CS_cbxEScanSortEnabled);
        cbxEScanSortEnabled.setChecked(Settings.Current.EScanSortEnabled);
        cbxEScanSortEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Settings.Current.EScanSortEnabled = b;
            }
        });

        cbxWCDMAFreqEnabled = findViewById(R.id.CS_cbxWCDMAFreqEnabled);
        cbxWCDMAFreqEnabled.setChecked(Settings.Current.WCDMAFreqEnabled);
        cbxWCDMAFreqEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Settings.Current.WCDMAFreqEnabled = b;
            }
        });

        etIpAddr = findViewById(R.id.ipAddr);
        etIpAddr.setText(Settings.Current.ipAddr);
    }

    @Override
    public void onBackPressed()
    {
        // Only the back button copies the edited address into the settings; leaving the screen any
        // other way drops the edit.
        Settings.Current.ipAddr = etIpAddr.getText().toString();
        super.onBackPressed();
    }
}
