/*
 * Builds one selectable row for the channel assignment settings screen, showing a channel group's
 * name, its channel range as "start-stop" and a swatch of its colour. The hosting Context must be
 * the ChannelAssigmentsSettings screen, because the constructor casts it and a tap hands this row
 * to that screen's selection. A tap on an unselected row selects it, and a tap on the selected row
 * clears the selection. setIsSelected stores the flag and redraws the row background, either
 * highlighted or with a bottom border.
 */
package com.DralaVia.Engine.Controls;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.DralaVia.ChannelAssigmentsSettings;
import com.DralaVia.Engine.ChannelGroup;
import com.DralaVia.R;

public class ChannelAssigmentsControl extends FrameLayout {

	/*Properties*/
	public ChannelGroup CurrentGroup;
	public boolean getIsSelected() { return isSelected; }
	boolean isSelected;
	public void setIsSelected(boolean value) { 
		isSelected = value; 
		UpdateState();
	}
	
	
	/*Controls*/
	View view;
	/**
	 * The owning settings screen; it holds the single selected row that the touch handler compares
	 * against and replaces.
	 */
	ChannelAssigmentsSettings currentSettings;

	/*Constructors*/
	public ChannelAssigmentsControl(Context context, ChannelGroup group) {
		super(context);
		// A ClassCastException is thrown here if the row is created from any other Context.
		currentSettings = (ChannelAssigmentsSettings)context;
		CurrentGroup = group;

		view = View.inflate(context, R.layout.channelassigmentcontrol, null);
		this.addView(view);
		
		// The listener returns true for every event, so ACTION_DOWN is consumed too; without that
		// the view would not receive the later ACTION_UP that does the selecting.
		this.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				switch(motionEvent.getAction())
                {
                   case MotionEvent.ACTION_UP:
                	   // Tapping the selected item again clears the selection
                	   if (currentSettings.getSelectedItem() == ChannelAssigmentsControl.this)
                	   {
                		   currentSettings.setSelectedItem(null);
                	   }
                	   else
                	   {
                         currentSettings.setSelectedItem(ChannelAssigmentsControl.this);
                	   }
                }
				return true;
			}
		});
		
		// Labels are filled once from the group, so later changes to the group's fields do not
		// show until the row is rebuilt.
		SetText(group);
	}


	/*Initial Values*/
	private void SetText(ChannelGroup group) {
		TextView txtOperatorName = view.findViewById(R.id.CAC_txtOperatorName);
		txtOperatorName.setText(group.Name);
		TextView txtChannels  = view.findViewById(R.id.CAC_txtChannels);
		txtChannels.setText(group.StartChannel+ "-" + group.StopChannel);
		View viewColor = view.findViewById(R.id.CAC_viewColor);
		viewColor.setBackgroundColor(group.Color);
	}
	
	private void UpdateState()
	{
		if (isSelected)
		{			
			view.setBackgroundColor(Color.rgb(51, 181, 229));
		}
		else
		{
			view.setBackgroundColor(Color.BLACK);
			// The border drawable replaces the black colour set just before, so the unselected
			// look is the drawable.
			view.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.border_bottom));
		}
	}

}
