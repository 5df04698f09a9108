/*
 * Plots the last 60 signal readings as a red line over gray grid lines. AddValue appends a dBm
 * reading, drops the oldest once more than 60 are held, and requests a redraw. onDraw then maps
 * each reading to a point using the view's current size.
 */
package com.DralaVia.Engine.Controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import com.DralaVia.Engine.Helpers;

import java.util.ArrayList;

public class SignalQualityCanvas extends View {
    private ArrayList<Integer> values = new ArrayList<Integer>();
    private float xcoeff;
    private float ycoeff;
    Paint grayPnt;
    Paint redPnt;

    public SignalQualityCanvas(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        requestLayout();
        xcoeff = getWidth() / 60;
        ycoeff = getHeight() / 60;
        grayPnt = new Paint();
        grayPnt.setColor(Color.GRAY);
        grayPnt.setStrokeWidth(Helpers.dpToPx(1));
        redPnt = new Paint();
        redPnt.setColor(Color.RED);
        redPnt.setStrokeWidth(Helpers.dpToPx(1));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        DrawGridLines(canvas);
        xcoeff = getWidth() / (float) 60;
        ycoeff = getHeight() / (float) 60; //-110 to -50 dBm

        // Reading i goes to x = i * width / 60 and y = height - (value + 110) * height / 60. With
        // height 600, -80 dBm lands at 300, -110 at the bottom and -50 at the top, so readings
        // outside that range fall off the view.
        if (values.size() > 1) {
            for (int i = 0; i < values.size() - 1; i++) {
                float y1 = getHeight() - (-110 - values.get(i)) * ycoeff * -1;
                float y2 = getHeight() - (-110 - values.get(i + 1)) * ycoeff * -1;
                canvas.drawLine(xcoeff * i, y1, xcoeff * (i + 1), y2, redPnt);
            }
        }
    }

    private void DrawGridLines(Canvas canvas) {
        // The six lines at i * height / 6 match that mapping: the top line is -50 dBm and each
        // lower line is 10 dBm weaker, down to -100.
        float ycoeff = getHeight() / (float) 6;
        for (int i = 0; i < 6; i++)
            canvas.drawLine(0, i * ycoeff, canvas.getWidth(), i * ycoeff, grayPnt);
    }

    public void AddValue(int dbm) {
        values.add(dbm);
        if (values.size() > 60) values.remove(0);
        invalidate();
    }
}
