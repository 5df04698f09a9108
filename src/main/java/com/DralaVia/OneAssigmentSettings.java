/*
 * Edits an existing channel group or builds a new one, using static fields that the caller sets
 * before the activity opens. onCreate fills the form from CurrentGroup, if one is set, and shows
 * six colour controls. Save checks the operator name and the channel range, then writes them into
 * the group with the chosen colour and closes the screen. It then reports the group through Events
 * as added or updated and clears CurrentGroup.
 */
package com.DralaVia;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DralaVia.Engine.ChannelGroup;
import com.DralaVia.Engine.Controls.ColorControl;
import com.DralaVia.Engine.MessageBox;

import java.util.ArrayList;

public class OneAssigmentSettings extends Activity {
	
	/**
	 * ChannelAssignmentAdded receives the new group itself, while ChannelAssignmentUpdated
	 * receives this activity rather than a group.
	 */
	public static interface OASEventHandler
	{
		void ChannelAssignmentAdded(ChannelGroup NewGroup);
		void ChannelAssignmentUpdated(OneAssigmentSettings Sender);
	}
	
	/**
	 * Static, so it outlives each activity instance; a null value means Save still works but
	 * nobody is told.
	 */
	public static OASEventHandler Events;
	
	public static ChannelGroup CurrentGroup;
	/**
	 * Save sets this to true when there is no group, and sets it back to false only after an add
	 * succeeds.
	 */
	public static boolean IsAddMode;
	
	public static void SetGroup(ChannelGroup Value){
		CurrentGroup=Value;
	}
	
	TextView txtOperator;
	TextView txtStartCh;
	TextView txtEndCh;
	LinearLayout llColors;
	
    Button btnBack;
    Button btnSave;

    ColorControl selectedColor;
    
    public ColorControl getSelectedColor() {
		return selectedColor;
	}
    
    /**
     * Keeps at most one control selected by clearing the old one before marking the new one; value
     * must not be null, since it is always marked selected.
     */
    public void setSelectedColor(ColorControl value) {
		if (selectedColor==null || value==selectedColor)
		{
			selectedColor=value;
			value.setIsSelected(true);
		}
		else
		{
			selectedColor.setIsSelected(false);
			selectedColor=value;
			value.setIsSelected(true);
		}
	}
            
    /**
     * List order is display order, and the first entry (red) is the default for an empty form.
     */
    ArrayList<ColorControl> colorControls=new ArrayList<ColorControl>();
            
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.oneassigmentsettings);
        setTitle(getString(R.string.SETTINGS_CHANNELASSIGNMENTS));
        
        txtOperator=findViewById(R.id.OAS_txtOperator);
        txtStartCh=findViewById(R.id.OAS_txtStartCh);
        txtEndCh=findViewById(R.id.OAS_txtEndCh);
        llColors=findViewById(R.id.OAS_llColors);
        
        btnBack=findViewById(R.id.OAS_btnBack);
        btnSave=findViewById(R.id.OAS_btnSave);
        
        
        
        btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OneAssigmentSettings.this.onBackPressed();
				
			}
		});
        
        btnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (IsAddMode || CurrentGroup==null)
				{
					// A new group is built on every Save press in add mode, even if validation
					// then fails. Its placeholder values are all overwritten before it is handed
					// on. An empty form opened without a group adds one too.
					IsAddMode=true;
					CurrentGroup=new ChannelGroup(0, "Name", 0, 0);
				}
				
				// Only an empty operator name is refused, so text made only of spaces passes.
				if (txtOperator.getText()!=null && !txtOperator.getText().toString().isEmpty())
				{			
					
					if (txtStartCh.getText()!=null && !txtStartCh.getText().toString().isEmpty() &&
							txtEndCh.getText()!=null && !txtEndCh.getText().toString().isEmpty())
					{
						// Text that is not a decimal int gets the same message as a missing
						// channel.
						int StartCh, EndCh;
						try {
							StartCh=Integer.valueOf(txtStartCh.getText().toString());
							EndCh=Integer.valueOf(txtEndCh.getText().toString());
						} catch (NumberFormatException e) {
							MessageBox.New(OneAssigmentSettings.this, getString(R.string.EDIT_ERROR_TITLE), getString(R.string.EDIT_ERROR_RANGE1), null).show();
							return;
						}
						
						// An equal range such as 5 to 5 is accepted; 10 to 5 shows the second
						// range error and leaves the group unchanged.
						if (StartCh>EndCh)
						{
							MessageBox.New(OneAssigmentSettings.this, getString(R.string.EDIT_ERROR_TITLE), getString(R.string.EDIT_ERROR_RANGE2), null).show();				
						}
						else
						{
							CurrentGroup.Name=txtOperator.getText().toString();
							// This parse cannot fail, because the same text already parsed in the
							// try block above.
							CurrentGroup.StartChannel=Integer.valueOf(txtStartCh.getText().toString());
							CurrentGroup.StopChannel=Integer.valueOf(txtEndCh.getText().toString());
							if (getSelectedColor()!=null)
								CurrentGroup.Color=getSelectedColor().CurrentColor;
							
							// The screen is asked to close before the listeners run, and the
							// listeners still see CurrentGroup because it is cleared only
							// afterwards.
							onBackPressed();
							
							if (IsAddMode)
							{
								if (Events!=null)
								Events.ChannelAssignmentAdded(CurrentGroup);
								IsAddMode=false;
							}
							else				
								if (Events!=null)
								Events.ChannelAssignmentUpdated(OneAssigmentSettings.this);
							
							// Clearing it means the next opening starts with an empty form unless
							// the caller sets a group first.
							CurrentGroup=null;
						}
						
					
					}
					else
					{
						MessageBox.New(OneAssigmentSettings.this, getString(R.string.EDIT_ERROR_TITLE), getString(R.string.EDIT_ERROR_RANGE1), null).show();				
					}
					
				}
				else
				{
					MessageBox.New(OneAssigmentSettings.this, getString(R.string.EDIT_ERROR_TITLE), getString(R.string.EDIT_ERROR_OPERATOR), null).show();
					
				}
				
			}
		});
        
        colorControls.add(new ColorControl(this, Color.RED, this));
        colorControls.add(new ColorControl(this, Color.GREEN, this));
        colorControls.add(new ColorControl(this, Color.YELLOW, this));
        colorControls.add(new ColorControl(this, Color.BLUE, this));
        colorControls.add(new ColorControl(this, Color.WHITE, this));
        colorControls.add(new ColorControl(this, Color.MAGENTA, this));
        
        for (ColorControl colorControl : colorControls) {
			llColors.addView(colorControl);
		}
        
        // The edit path fills the fields from the group's current values.
        if (CurrentGroup!=null){
        
            txtOperator.setText(CurrentGroup.Name);
            txtStartCh.setText(String.valueOf(CurrentGroup.StartChannel));
            txtEndCh.setText(String.valueOf(CurrentGroup.StopChannel));
            
            // If the group's colour matches none of these six, no control is selected, and Save
            // keeps that colour unless one is chosen.
            for (ColorControl cc : colorControls) {
				if (cc.CurrentColor==CurrentGroup.Color)
				{
					setSelectedColor(cc);
					break;
				}
			}
        }
        else
        {
        	// A new group starts with the first colour selected.
        	setSelectedColor(colorControls.get(0));
        }
	}
}
