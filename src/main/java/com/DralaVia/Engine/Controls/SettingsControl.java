/*
 * A tappable row that inflates a layout holding a header TextView and shows a pressed background
 * while a finger is down. It calls the Click handler when the touch is lifted. Callers set the
 * Click field and can change the header text later through SetText.
 */
package com.DralaVia.Engine.Controls;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.DralaVia.R;

public class SettingsControl extends FrameLayout {
    final View  cview;

    public interface OnClickEventHandler
    {
        public void onClick();
    }
    public OnClickEventHandler Click;
    public SettingsControl(Context context, String value) {
        super(context);
        cview = View.inflate(getContext(), R.layout.settingscontrol, null);
        addView(cview);
        // ACTION_UP runs the handler wherever the finger is lifted, because no position is
        // checked. ACTION_CANCEL only restores the normal look.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        cview.setBackgroundColor(0xFF33B5E5);
                        break;
                    case MotionEvent.ACTION_UP:
                        cview.setBackgroundColor(Color.BLACK);
                        cview.setBackgroundDrawable(getResources().
                                getDrawable(R.drawable.border_bottom));
                        if(Click!= null)
                            Click.onClick();
                        break;
                    case  MotionEvent.ACTION_CANCEL:
                        cview.setBackgroundColor(Color.BLACK);
                        cview.setBackgroundDrawable(getResources().
                                getDrawable(R.drawable.border_bottom));
                        break;
                }
                // Returning true for every event, including ACTION_DOWN, is what makes Android
                // deliver the later UP or CANCEL of the same gesture to this listener.
                return true;
            }
        });
        SetText(value);
    }
    public void SetText(String msg)
    {
        TextView tw = cview.findViewById(R.id.txtHeader);
        tw.setText(msg);
    }
}
