/*
 * Draws one spectrum bar for a single channel, filled in its group's colour, with a one-pixel
 * black divider on its right edge. setValue stores a level, resets full opacity and redraws. The
 * bar rises from the bottom in proportion to how far the level sits above a -110 floor. Opacity
 * can be lowered separately through setOpacity, and Animate plays a short fade-in.
 */
package com.DralaVia.Engine.Controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import com.DralaVia.Engine.ChannelGroup;

public class ChannelRect extends View {

	public ChannelGroup CurrentGroup;
	public int ChannelId;
	public int getOpacity() { return currentAlpha; }
	/**
	 * Only the paint's alpha changes and nothing is invalidated, so the new opacity shows on the
	 * next redraw.
	 */
	public void setOpacity(int value)
	{ 
		currentAlpha = value;		
		pnt.setAlpha(value);
	}
	
	int _value;
	public int getValue() { return _value; }
	public void setValue(int value) 
	{ 
		_value = value;
		setOpacity(255);
		invalidate();
	}
	
	int size;
	private float ycoeff;
	Paint pnt;
	Paint line_pnt;
	int currentAlpha;
	AlphaAnimation alphaAnimation;
	
	LinearLayout.LayoutParams CurrentLayoutParams;
	
	public ChannelRect(Context context, int channelid, ChannelGroup group, int maxheight, int size, int grid_rows) {
		super(context);
		// A missing group is replaced by a cyan "None" group so the paint always has a colour.
		if (group == null) { group = new ChannelGroup(Color.CYAN, "None", 0,0); }

		this.size = size;

		CurrentGroup = group;
		ChannelId = channelid;
		// Pixels per level unit: the height is split into grid_rows times 10 units, for example
		// 300 px over 6 rows gives 5 px per unit.
		ycoeff = (float)maxheight / (grid_rows * 10);
		
		currentAlpha = 255;
		
		// Fades from half to full opacity over 500 ms each time Animate runs.
		alphaAnimation = new AlphaAnimation(0.5F, 1.0F);
		alphaAnimation.setDuration(500);
		
		CurrentLayoutParams = new LinearLayout.LayoutParams(size, maxheight);
		CurrentLayoutParams.gravity = Gravity.BOTTOM;
	    this.setLayoutParams(CurrentLayoutParams);		
	    
	    pnt = new Paint();
	    pnt.setColor(group.Color);
	    pnt.setAlpha(currentAlpha);
	    
	    line_pnt = new Paint();
	    line_pnt.setColor(Color.BLACK);
	    line_pnt.setAlpha(currentAlpha);
	}
	
	public void Animate()
	{
		startAnimation(alphaAnimation);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Bar height is measured from the -110 dBm floor
		canvas.drawRect(0, getHeight() - (int)((-110 - _value) * ycoeff * -1), size, getHeight(), pnt);
		canvas.drawLine(getWidth() - 1 , 0, getWidth() - 1, getHeight(), line_pnt);
	}
}
