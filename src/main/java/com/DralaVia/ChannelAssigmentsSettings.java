/*
 * Shows every channel group in Settings.Current.ChannelGroups as a selectable row and lets the
 * user add, edit or delete groups. Add and edit hand off to OneAssigmentSettings, and its results
 * come back through the static OneAssigmentSettings.Events handler that onCreate installs. Delete
 * asks for confirmation, then removes the selected group from both the settings list and the
 * layout. The list is written to storage only when the user leaves with the back button.
 */
package com.DralaVia;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.DralaVia.Engine.ChannelGroup;
import com.DralaVia.Engine.Controls.ChannelAssigmentsControl;
import com.DralaVia.Engine.MessageBox;
import com.DralaVia.Engine.Settings;

import java.io.IOException;

public class ChannelAssigmentsSettings extends Activity
{
    /**
     * The row currently highlighted. Edit and delete act on its CurrentGroup and do nothing while
     * it is null.
     */
    ChannelAssigmentsControl selectedItem;

    public ChannelAssigmentsControl getSelectedItem() {
        return selectedItem;
    }

    /**
     * Keeps at most one row highlighted. A new value clears the old row's highlight before marking
     * itself. Null clears the old row and leaves nothing selected. Picking the already selected
     * row again falls to the last branch and just marks it once more.
     */
    public void setSelectedItem(ChannelAssigmentsControl value) {

        if (selectedItem != null && value == null)
        {
            selectedItem.setIsSelected(false);
            selectedItem = value;
        }
        else if (selectedItem != null && value != selectedItem )
        {
            selectedItem.setIsSelected(false);
            selectedItem = value;
            value.setIsSelected(true);
        }
        else
        {
            selectedItem = value;
            value.setIsSelected(true);
        }
    }



    Button btnAdd, btnEdit, btnDel;
    LinearLayout llAssigments;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.channelassigmentssettings);
        setTitle(getString(R.string.SETTINGS_CHANNELASSIGNMENTS));

        btnAdd = findViewById(R.id.CAS_btnAdd);
        btnEdit = findViewById(R.id.CAS_btnChange);
        btnDel = findViewById(R.id.CAS_btnRemove);
        llAssigments = findViewById(R.id.CAS_llAssigments);

        // The handler is a static field, so each onCreate replaces it and only the most recently
        // created screen receives updates from the edit screen.
        OneAssigmentSettings.Events = new OneAssigmentSettings.OASEventHandler()
        {
            public void ChannelAssignmentUpdated(OneAssigmentSettings oas)
            {
                // UpdateAssigments only appends rows, so the old rows must be removed first or
                // every group would appear twice. The selected row is among them, so the
                // selection goes too.
                selectedItem = null;
                llAssigments.removeAllViews();
                UpdateAssigments();
            }


            //Это получаем когда добавляем из настройки
            public void ChannelAssignmentAdded(ChannelGroup group)
            {
                // Appending to the settings list and the layout together keeps the rows in the
                // same order as the list without a rebuild.
                Settings.Current.ChannelGroups.add(group);
                llAssigments.addView(new ChannelAssigmentsControl(ChannelAssigmentsSettings.this, group));
            }
        };

        btnAdd.setOnClickListener(
                new View.OnClickListener()
                {
                    public void onClick(View view)
                    {
                        // The static flag tells the edit screen to create a new group rather than
                        // load one set through SetGroup.
                        OneAssigmentSettings.IsAddMode = true;
                        startActivity(OneAssigmentSettings.class);
                    }
                }
        );

        btnEdit.setOnClickListener(
                new View.OnClickListener()
                {
                    public void onClick(View view)
                    {
                        if (getSelectedItem() != null)
                        {
                            OneAssigmentSettings.SetGroup(getSelectedItem().CurrentGroup);
                            startActivity(OneAssigmentSettings.class);
                        }
                    }
                }
        );

        btnDel.setOnClickListener(
                new View.OnClickListener()
                {
                    public void onClick(View view)
                    {
                        if (getSelectedItem() != null)
                        {
                            MessageBox.New(
                                    ChannelAssigmentsSettings.this,
                                    "Удаление значения",
                                    "Удалить привязку каналов к оператору?",
                                    new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialogInterface, int i)
                                        {
                                            // Group removal and row removal both read
                                            // getSelectedItem(), so they must run before
                                            // setSelectedItem(null) clears it.
                                            Settings.Current.ChannelGroups.remove(getSelectedItem().CurrentGroup);
                                            llAssigments.removeView(getSelectedItem());
                                            setSelectedItem(null);
                                        }
                                    },
                                    null
                            ).show();
                        }
                    }
                }
        );

        UpdateAssigments();
    }

    /**
     * Appends one row per group and never clears, so callers must empty llAssigments first unless
     * it is already empty, as it is in onCreate.
     */
    private void UpdateAssigments() {
        for (ChannelGroup group : Settings.Current.ChannelGroups)
        {
            llAssigments.addView(new ChannelAssigmentsControl(ChannelAssigmentsSettings.this, group));
        }
    }

    public void onBackPressed()
    {
        try
        {
            // An IOException is only printed and the screen still closes, so the changes then live
            // only in memory.
            Settings.Save();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        super.onBackPressed();
    }

    /**
     * Opens the given activity with an explicit intent; add and edit use it.
     */
    private void startActivity(Class<?> activityClass)
    {
        Intent intent = new Intent();
        intent.setClass(this, activityClass);
        startActivity(intent);
    }

}
