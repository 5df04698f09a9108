/*
 * Draws a horizontal peak marker for one channel group across the scanner canvas, with the level
 * printed at its left in the group's colour. setValue hides the marker at -109 and below. Any
 * other level moves it with a one-second slide to the height matching that level, using the same
 * -110 floor and pixels-per-unit scale as the channel bars. currentY tracks where the last slide
 * ended so that the next slide starts from there. onDraw draws the line through the marker's
 * vertical centre, starting at the canvas's left render margin.
 */
package com.DralaVia.Engine.Controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DralaVia.Engine.ChannelGroup;
import com.DralaVia.Engine.Helpers;

public class OperatorPeak extends LinearLayout {

	public ChannelGroup CurrentGroup;
	float ycoeff;
	Paint paint;
	TextView txtValue;
	int _value;
	ScannerCanvas currentContainer;
	float currentY = 0;
	public int getValue() { return _value; }
	public void setValue(int value) 
	{ 
		_value = value;
		// -109 and below counts as no signal, so the marker is hidden and nothing moves.
		if (value <= -109)
		{
			setVisibility(View.INVISIBLE);
		}
		else
		{
			setVisibility(View.VISIBLE);
			
			txtValue.setText(String.valueOf(value));
			
			// Slide the peak line from its last position to the new level
			final float newY = currentContainer.getChannelsHeight() - ((-110 - (float)value) * ycoeff * -1) - (getHeight() / 2);			
			TranslateAnimation ta = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, currentY, Animation.ABSOLUTE, newY);
			ta.setDuration(1000);
			// fillAfter keeps the view drawn at newY after the slide, because the animation only
			// changes where the view is drawn, not its layout position.
			ta.setFillAfter(true);
			
			ta.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// currentY changes only when a slide finishes, so a value set mid-slide starts
					// its slide from the previous end point.
					currentY = newY;
				}
			});
			startAnimation(ta);
		}
	}
	
	AbsoluteLayout.LayoutParams CurrentLayoutParams;
	
	public OperatorPeak(Context context, ScannerCanvas container, ChannelGroup group, int grid_rows) {
		super(context);
		// LinearLayout skips onDraw by default; without this the peak line would never be drawn.
		this.setWillNotDraw(false);
		
		currentContainer = container;
		// Computed once from the container's current channel height, so later size changes do not
		// rescale the marker.
		ycoeff = (float)(container.getChannelsHeight()) / (grid_rows * 10);
		CurrentGroup = group;		
		setVisibility(View.INVISIBLE);
		
		// The marker takes the container's width at construction time and starts at (0, 0); the
		// vertical placement comes from the animations.
		CurrentLayoutParams = new AbsoluteLayout.LayoutParams(currentContainer.getWidth(), AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, 0);
		setLayoutParams(CurrentLayoutParams);
		
		txtValue = new TextView(context);
		txtValue.setText("--");
		txtValue.setTextColor(group.Color);
		LinearLayout.LayoutParams textLL = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textLL.gravity = Gravity.CENTER_VERTICAL;
		txtValue.setLayoutParams(textLL);
		addView(txtValue);
				
		paint = new Paint();
		paint.setColor(CurrentGroup.Color);
		paint.setStrokeWidth(Helpers.dpToPx(1));
	}

	@Override
	protected void onDraw(Canvas canvas) {		
		super.onDraw(canvas);		
		canvas.drawLine(currentContainer.getRenderCanvasMarginLeft(), getHeight() / 2, getWidth(), getHeight() / 2, paint);
	}
}
