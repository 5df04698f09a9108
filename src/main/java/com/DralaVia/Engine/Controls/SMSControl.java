/*
 * Shows one SMS as a row in an SMSList screen, filling sender, date and message text from an
 * SMSEntity. A tap toggles this row as the list's selected item, and setIsSelected repaints the
 * row to match.
 */
package com.DralaVia.Engine.Controls;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.DralaVia.Engine.Hardware.Modem.SMSEntity;
import com.DralaVia.Engine.Helpers;
import com.DralaVia.R;
import com.DralaVia.SMSList;

public class SMSControl extends FrameLayout
{

	/* Variables */
	public SMSEntity CurrentSMS;
	boolean isSelected;
	View view;

	/**
	 * The hosting SMSList, used for tap handling and resource lookup.
	 */
	SMSList currentList;

	/* Getters and Setters */
	public boolean getIsSelected()
	{
		return isSelected;
	}

	public void setIsSelected(boolean value)
	{
		isSelected = value;
		UpdateState();
	}


	/* Constructor */
	public SMSControl(Context context, SMSEntity sms)
	{
		super(context);

		// Get the parent
		this.currentList = (SMSList) context;

		// Set our variables
		CurrentSMS = sms;

		// Inflate our layouts
		view = View.inflate(context, R.layout.smscontrol, null);

		// Get our controls
		TextView txtFrom = view.findViewById(R.id.SMSC_txtFrom);
		TextView txtDate = view.findViewById(R.id.SMSC_txtDate);
		TextView txtMessage = view.findViewById(R.id.SMSC_txtMessage);

		// Fill the form elements with data
		txtFrom.setText(sms.FromNumber);
		txtDate.setText(sms.Date);
		txtMessage.setText(sms.Message);

		// Add the view
		addView(view);

		// Change the behavior on touching the control
		setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent)
			{
				switch (motionEvent.getAction())
				{
				case MotionEvent.ACTION_UP:
					// Tapping the selected row clears the selection; tapping another row selects
					// this one.
					if (currentList.getSelectedItem() == SMSControl.this)
					{
						currentList.setSelectedItem(null);
					}
					else
					{
						currentList.setSelectedItem(SMSControl.this);
					}
					break;
				}

				// Returning true consumes every event, including ACTION_DOWN, which is needed for
				// ACTION_UP to arrive.
				return true;
			}
		});

	}

	/* Internal Functions */
	private void UpdateState()
	{
		if (isSelected)
		{
			view.setBackgroundColor(Color.rgb(51, 181, 229));
		}
		else
		{
			// The next line replaces this black color with the border drawable.
			view.setBackgroundColor(Color.BLACK);
			view.setBackgroundDrawable(currentList.getResources().getDrawable(R.drawable.border_bottom));
		}

		// Padding is reapplied because changing the background can alter the view's padding.
		int padding = Helpers.dpToPx(5);
		view.setPadding(padding, padding, padding, padding);
	}
}
