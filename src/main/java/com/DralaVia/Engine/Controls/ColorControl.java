/*
 * Builds one tappable colour swatch row, 50 dp tall, for the single-assignment settings screen.
 * The chosen colour fills an inner view inset by 5 dp, so the row's own background shows as a
 * frame around it. A release on the row hands it to the settings screen as the selected colour.
 * setIsSelected then switches that frame between a highlight colour and a bottom border.
 */
package com.DralaVia.Engine.Controls;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.DralaVia.Engine.Helpers;
import com.DralaVia.OneAssigmentSettings;
import com.DralaVia.R;

public class ColorControl extends FrameLayout {

	public int CurrentColor;
	public boolean getIsSelected() { return isSelected; }
	boolean isSelected;
	public void setIsSelected(boolean value) { 
		isSelected = value; 
		UpdateState();
	}
	
	/*Controls*/
	OneAssigmentSettings currentSettings;
	
	/*Constructor*/
	public ColorControl (Context context, int color, OneAssigmentSettings settings)
	{		
		super(context);		
		CurrentColor = color;
		this.currentSettings = settings;
		// The row is sized for a LinearLayout parent: full width and a fixed 50 dp height.
		this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Helpers.dpToPx(50)));
		
		View v = new View(context);		
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		int margin = Helpers.dpToPx(5);
		// The 5 dp margins leave the outer background visible as the selection frame.
		fl.setMargins(margin, margin, margin, margin);
		v.setLayoutParams(fl);
		v.setBackgroundColor(color);		
		this.addView(v);
		
		this.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				switch(motionEvent.getAction())
                {
                   case MotionEvent.ACTION_UP:                	   
                	   // Unlike a toggle, a repeated tap selects the same colour again and never
                	   // clears it.
                	   currentSettings.setSelectedColor(ColorControl.this);                	   
                }
				return true;
			}
		});
	}
	
	private void UpdateState()
	{
		if (isSelected)
		{			
			setBackgroundColor(Color.rgb(51, 181, 229));
		}
		else
		{
			setBackgroundColor(Color.BLACK);
			// The border drawable replaces the black set on the line before.
			setBackgroundDrawable(this.getResources().getDrawable(R.drawable.border_bottom));
		}
	}
}
