/*
 * Draws a scrollable bar chart of radio channel signal levels, with one ChannelRect per channel in
 * a horizontal row, one OperatorPeak per operator name, a colour strip marking operator channel
 * ranges, and a grid and axis labels drawn in onDraw. The constructor starts a delayed UI-thread
 * setup that builds the row, the labels, the progress bar and the colour strip for the band in
 * Settings.Current.Mode, then signals waitHandle. PrepareChannels then adds rects and peaks, and
 * UpdateChannels animates new dBm values one channel at a time on a worker thread. Channels not
 * reported fade out, and peaks are recomputed from the rects. In escan mode, UpdateChannelsEscan
 * rebuilds the whole row from each data batch instead.
 */
package com.DralaVia.Engine.Controls;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.DralaVia.Engine.AutoResetEvent;
import com.DralaVia.Engine.ChannelGroup;
import com.DralaVia.Engine.ChannelsComparator;
import com.DralaVia.Engine.ChannelsGroupComparator;
import com.DralaVia.Engine.GroupBasedColorLine;
import com.DralaVia.Engine.Hardware.Modem.Channel;
import com.DralaVia.Engine.Hardware.Modem.EScanData;
import com.DralaVia.Engine.Helpers;
import com.DralaVia.Engine.Settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class ScannerCanvas extends HorizontalScrollView {
    /**
     * Number of horizontal grid bands; onDraw, ChannelRect and OperatorPeak all get the same
     * count, so their scales line up.
     */
    int grid_rows = 7;
    /**
     * Keyed by channel number. It stays null until the delayed setup in the constructor runs, so
     * PrepareChannels and the update methods need that setup to have finished.
     */
    HashMap<Integer, ChannelRect> Channels;
    ArrayList<OperatorPeak> OperatorPeaks = new ArrayList<OperatorPeak>();
    ArrayList<ChannelGroup> Operators;
    /**
     * Segments of the bottom colour strip, in left-to-right order; each SelectColoredLines call
     * appends to it, and onDraw lays the segments end to end.
     */
    ArrayList<GroupBasedColorLine> _coloredLines = new ArrayList<GroupBasedColorLine>();

    LinearLayout llChannels;
    AbsoluteLayout mainCanvas;
    Activity CurrentActivity;

    public ProgressBar progress;

    Paint grayPaint;
    boolean escanmode;
    /**
     * Width of one channel slot in pixels; every x position of rects, legends and grid lines is a
     * multiple of it past the left margin.
     */
    int rectSize;

    /**
     * Left gutter that holds the dBm legend; the channel row, strip and grid all start after it.
     */
    public int getRenderCanvasMarginLeft() {
        return Helpers.dpToPx(35);
    }

    public int getRenderCanvasMarginBottom() {
        return Helpers.dpToPx(30);
    }

    /**
     * Height of the bar area, above the bottom gutter that holds the channel-number legends.
     */
    public int getChannelsHeight() {
        return getHeight() - getRenderCanvasMarginBottom();
    }

    public ScannerCanvas(final Context context, ArrayList<ChannelGroup> operators, final AutoResetEvent waitHandle, boolean escanmode) {
        super(context);
        this.escanmode = escanmode;

        grayPaint = new Paint();
        grayPaint.setColor(Color.GRAY);

        CurrentActivity = (Activity) context;
        Operators = operators;

        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mainCanvas = new AbsoluteLayout(context);
        addView(mainCanvas);

        // In normal mode the slot width is fitted to the screen for the band; in escan mode it is
        // a fixed Helpers.dpToPx(10), and the grid in onDraw is drawn per slot instead of per
        // band.
        if (!escanmode)
            setDisplayBasedRectSize();
        else
            rectSize = Helpers.dpToPx(10);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The setup below reads mainCanvas and view sizes, which stay zero until a
                    // layout pass. The sleep puts this work on the UI thread after the constructor
                    // has returned.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                CurrentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Channels = new HashMap<Integer, ChannelRect>();

                        llChannels = new LinearLayout(context);
                        llChannels.setOrientation(LinearLayout.HORIZONTAL);
                        mainCanvas.addView(llChannels);
                        // Fills the canvas minus the left and bottom gutters, placed just right of
                        // the left gutter, so rect heights match getChannelsHeight().
                        AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(mainCanvas.getWidth() - getRenderCanvasMarginLeft(), mainCanvas.getHeight() - getRenderCanvasMarginBottom(), getRenderCanvasMarginLeft(), 0);
                        llChannels.setLayoutParams(lp);
                        llChannels.requestLayout();


                        // Fixed labels for the top and bottom of the vertical scale; only text is
                        // set here, the rects do their own scaling.
                        TextView baselegend_maxValue = new TextView(context);
                        baselegend_maxValue.setText("-40");
                        TextView baselegend_minValue = new TextView(context);
                        baselegend_minValue.setText("-110");

                        mainCanvas.addView(baselegend_maxValue);
                        mainCanvas.addView(baselegend_minValue);

                        baselegend_maxValue.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Helpers.dpToPx(2), Helpers.dpToPx(-1)));
                        // Sits the -110 label just above the bottom gutter by subtracting its text
                        // size and a small gap from the bar-area height.
                        baselegend_minValue.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Helpers.dpToPx(2), getHeight() - getRenderCanvasMarginBottom() - (int) baselegend_minValue.getTextSize() - Helpers.dpToPx(5)));

                        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
                        // Max of 10 matches the ten one-step increments in UpdateChannelsEscan,
                        // which run the bar from empty to full.
                        progress.setMax(10);
                        mainCanvas.addView(progress);
                        // Centres a 200 dp wide bar horizontally by starting it 100 dp left of
                        // mid-width, 13 dp above the bottom edge.
                        progress.setLayoutParams(new AbsoluteLayout.LayoutParams(Helpers.dpToPx(200), Helpers.dpToPx(10), getWidth() / 2 - Helpers.dpToPx(100), getHeight() - Helpers.dpToPx(13)));


                        if (!ScannerCanvas.this.escanmode) {
                            if (Settings.Current.Mode == Settings.NetworkMode.GSM850) {
                                ArrayList<ChannelGroup> gsm850_groups = new ArrayList<ChannelGroup>();
                                // Only groups lying wholly inside channels 128 to 251 are kept; a
                                // group that crosses either end gets no colour in the strip.
                                for (ChannelGroup ch : Operators)
                                    if (ch.StartChannel >= 128 && ch.StopChannel <= 251)
                                        gsm850_groups.add(ch);

                                SelectColoredLines(gsm850_groups, 128, 251);

                                // Labels every 15 channels: i = 0, 15, ..., 120 gives 128, 143,
                                // ..., 248, each placed at slot i and shifted 15 dp left.
                                for (int i = 0; i < 123; i += 15) {
                                    TextView legend_i = new TextView(context);
                                    legend_i.setText(String.valueOf(i + 128));
                                    legend_i.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, getRenderCanvasMarginLeft() - Helpers.dpToPx(15) + rectSize * i, getChannelsHeight()));
                                    mainCanvas.addView(legend_i);
                                }
                            } else if (Settings.Current.Mode == Settings.NetworkMode.PCS1900) {
                                ArrayList<ChannelGroup> pcs1900_groups = new ArrayList<ChannelGroup>();
                                for (ChannelGroup ch : Operators)
                                    if (ch.StartChannel >= 512 && ch.StopChannel <= 810)
                                        pcs1900_groups.add(ch);

                                SelectColoredLines(pcs1900_groups, 512, 810);

                                // Labels every 25 channels from 512: i = 0 to 275 gives 512 up to
                                // 787.
                                for (int i = 0; i < 298; i += 25) {
                                    TextView legend_i = new TextView(context);
                                    legend_i.setText(String.valueOf(i + 512));
                                    legend_i.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, getRenderCanvasMarginLeft() - Helpers.dpToPx(15) + rectSize * i, getChannelsHeight()));
                                    mainCanvas.addView(legend_i);
                                }
                            } else if (Settings.Current.Mode == Settings.NetworkMode.EGSM900) {
                                // EGSM900 spans two ranges drawn side by side, 975 to 1024 first
                                // and then 1 to 124, so the groups are split by range.
                                ArrayList<ChannelGroup> egsm_group = new ArrayList<ChannelGroup>();
                                ArrayList<ChannelGroup> gsm_group = new ArrayList<ChannelGroup>();
                                for (ChannelGroup ch : Operators) {
                                    if (ch.StartChannel >= 975 && ch.StopChannel <= 1024) {
                                        egsm_group.add(ch);
                                    }
                                    if (ch.StartChannel >= 1 && ch.StopChannel <= 124) {
                                        gsm_group.add(ch);
                                    }
                                }

                                // Sort groups
                                Collections.sort(egsm_group, new ChannelsGroupComparator());
                                // Order matters where group ranges overlap, because
                                // SelectColoredLines colours each channel with the first group in
                                // the list that contains it.
                                Collections.sort(gsm_group, new ChannelsGroupComparator());

                                // EGSM is appended first, so its 50 slots come before the 124
                                // slots of 1 to 124 in the strip, 174 slots in all.
                                SelectColoredLines(egsm_group, 975, 1024);
                                SelectColoredLines(gsm_group, 1, 124);

                                TextView legend_975 = new TextView(context);
                                legend_975.setText("975");
                                legend_975.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, getRenderCanvasMarginLeft() - Helpers.dpToPx(15), getChannelsHeight()));
                                TextView legend_1000 = new TextView(context);
                                legend_1000.setText("1000");
                                // Slot positions follow that layout: 975 sits at slot 0, 1000 at
                                // slot 25 and 1024 at slot 49.
                                legend_1000.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, getRenderCanvasMarginLeft() - Helpers.dpToPx(15) + rectSize * 25, getChannelsHeight()));
                                TextView legend_1024 = new TextView(context);
                                legend_1024.setText("1024");
                                legend_1024.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, getRenderCanvasMarginLeft() - Helpers.dpToPx(15) + rectSize * 49, getChannelsHeight()));
                                mainCanvas.addView(legend_975);
                                mainCanvas.addView(legend_1000);
                                mainCanvas.addView(legend_1024);

                                for (int i = 25; i < 125; i += 25) {
                                    TextView legend_i = new TextView(context);
                                    legend_i.setText(String.valueOf(i));
                                    // Channel i of the 1 to 124 range is labelled at slot i + 50,
                                    // after the 50 EGSM slots; for example, 25 goes at slot 75.
                                    // onDraw draws grid lines at the same slots.
                                    legend_i.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, getRenderCanvasMarginLeft() - Helpers.dpToPx(15) + (i + 50) * rectSize, getChannelsHeight()));
                                    mainCanvas.addView(legend_i);
                                }
                                TextView legend_124 = new TextView(context);
                                legend_124.setText("124");
                                legend_124.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, getRenderCanvasMarginLeft() - Helpers.dpToPx(15) + rectSize * 174, getChannelsHeight()));
                                mainCanvas.addView(legend_124);

                            } else if (Settings.Current.Mode == Settings.NetworkMode.DCS1800) {
                                ArrayList<ChannelGroup> dcs1800_groups = new ArrayList<ChannelGroup>();
                                for (ChannelGroup ch : Operators)
                                    if (ch.StartChannel >= 512 && ch.StopChannel <= 885)
                                        dcs1800_groups.add(ch);

                                SelectColoredLines(dcs1800_groups, 512, 885);

                                // Labels every 30 channels from 512: i = 0 to 360 gives 512 up to
                                // 872.
                                for (int i = 0; i < 375; i += 30) {
                                    TextView legend_i = new TextView(context);
                                    legend_i.setText(String.valueOf(i + 512));
                                    legend_i.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, getRenderCanvasMarginLeft() - Helpers.dpToPx(15) + rectSize * i, getChannelsHeight()));
                                    mainCanvas.addView(legend_i);
                                }
                            }
                        }
                        // Channels, llChannels and progress exist only from this point on, so any
                        // code that waits on this handle can use them.
                        waitHandle.set();
                    }
                });
            }
        }).start();
    }

    /**
     * Adds a rect for each channel number not yet in Channels. A channel that is already present
     * keeps its rect, and its new dBm is not applied here. The group is the first operator whose
     * range holds the number, or null if none does. Rects are appended to the row in the order
     * given, so the batch order sets their on-screen order.
     */
    public void PrepareChannels(ArrayList<Channel> channels) {
        for (Channel channel : channels) {
            ChannelRect channelrect = Channels.get(new Integer(channel.arfcn));
            if (channelrect == null) {
                // Find channel based group
                int channelId = new Integer(channel.arfcn);
                ChannelGroup group = null;
                for (ChannelGroup operator : Operators)
                    if (operator.StartChannel <= channelId && operator.StopChannel >= channelId) {
                        group = operator;
                        break;
                    }

                ChannelRect newChannel = new ChannelRect(getContext(), channelId, group, getChannelsHeight(), rectSize, grid_rows);
                Channels.put(channelId, newChannel);
                llChannels.addView(newChannel);
                newChannel.setValue(channel.dBm);
            }
        }
        // The peaks are made once; later batches of channels reuse them.
        if (OperatorPeaks.isEmpty()) PrepareOperatorPeaks();
    }

    public void PrepareOperatorPeaks() {
        // Removes duplicate operators by Name, keeping the first group seen for each name.
        // Operators sharing a name therefore get a single peak, which UpdatePeaks matches by name.
        ArrayList<String> uniqueNames = new ArrayList<String>();
        ArrayList<ChannelGroup> unqOperators = new ArrayList<ChannelGroup>();
        for (ChannelGroup op : Operators)
            if (!uniqueNames.contains(op.Name)) {
                uniqueNames.add(op.Name);
                unqOperators.add(op);
            }

        for (ChannelGroup oper : unqOperators) {
            OperatorPeak op = new OperatorPeak(getContext(), this, oper, grid_rows);
            OperatorPeaks.add(op);
            mainCanvas.addView(op);
            // Each peak starts at the bottom of the scale, -110.
            op.setValue(-110);
        }

        // An extra cyan peak named "None" with range 0 to 0 is added when the setting is on;
        // UpdatePeaks feeds it from rects whose group name is "None".
        if (Settings.Current.NonAssignedPeaksEnabled) {
            ChannelGroup ch = new ChannelGroup(Color.CYAN, "None", 0, 0);
            OperatorPeak op = new OperatorPeak(getContext(), this, ch, grid_rows);
            OperatorPeaks.add(op);
            mainCanvas.addView(op);
            op.setValue(-110);
        }
    }

    /**
     * Runs on a worker thread so the per-channel sleeps do not block the UI; every view change is
     * posted back with runOnUiThread.
     */
    public void UpdateChannels(final ArrayList<Channel> _channels) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sorting the caller's list in place also reorders the list the caller holds.
                Collections.sort(_channels, new ChannelsComparator());
                ArrayList<Channel> channels = new ArrayList<Channel>();
                // In EGSM900 the batch is regrouped to match the on-screen layout, 975 to 1024
                // first and then 1 to 124. Channels outside both ranges are dropped from the
                // batch, and from the missing-channel check below.
                if (Settings.Current.Mode == Settings.NetworkMode.EGSM900) {
                    ArrayList<Channel> egsm_channels = new ArrayList<Channel>();
                    ArrayList<Channel> gsm_channels = new ArrayList<Channel>();
                    for (Channel channel : _channels) {
                        if (Integer.valueOf(channel.arfcn) >= 975 && Integer.valueOf(channel.arfcn) <= 1024)
                            egsm_channels.add(channel);
                        else if (Integer.valueOf(channel.arfcn) >= 1 && Integer.valueOf(channel.arfcn) <= 124)
                            gsm_channels.add(channel);
                    }
                    channels.addAll(egsm_channels);
                    channels.addAll(gsm_channels);
                } else {
                    channels = _channels;
                }
                for (final Channel channel : channels) {
                    Integer chid = new Integer(channel.arfcn);
                    // Channels.get only finds rects already added by PrepareChannels or
                    // UpdateChannelsEscan.
                    final ChannelRect channelRect = Channels.get(chid);

                    CurrentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            channelRect.setValue(channel.dBm);
                            channelRect.Animate();
                        }
                    });

                    try {
                        // A 100 ms gap between posts makes the bars animate one after another, so
                        // a batch of 50 channels takes about 5 seconds.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    // The pause lets the last posted setValue calls run before UpdatePeaks reads
                    // the rect values.
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                UpdatePeaks();
                ArrayList<ChannelRect> not_updated = new ArrayList<ChannelRect>();
                for (ChannelRect ch : Channels.values()) {
                    boolean channelUpdated = false;
                    // Only rects showing a signal, above -109, are checked; a rect already at the
                    // floor is never faded.
                    if (ch.getValue() > -109) {
                        for (Channel channel : channels)
                            if (Integer.valueOf(channel.arfcn) == ch.ChannelId) {
                                channelUpdated = true;
                                break;
                            }

                        if (!channelUpdated)
                            not_updated.add(ch);
                    }
                }

                // Fade out channels missing from this update, reset them once faded
                for (final ChannelRect ch : not_updated) {
                    CurrentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ch.getOpacity() <= 50) {
                                ch.setValue(-110);
                                ch.setOpacity(-1);
                            } else {
                                ch.setOpacity(ch.getOpacity() - 50);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * For each peak, takes the highest value among rects whose group name matches. If no rect of
     * that operator is above -110, the peak stays at -110. It reads rect values on the calling
     * thread and posts only the setValue calls to the UI thread.
     */
    private void UpdatePeaks() {
        for (final OperatorPeak peak : OperatorPeaks) {
            int maxValue = -110;
            for (ChannelRect channel : Channels.values())
                if (channel.CurrentGroup.Name.equals(peak.CurrentGroup.Name) && channel.getValue() > maxValue)
                    maxValue = channel.getValue();

            final int finalMaxValue = maxValue;
            CurrentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    peak.setValue(finalMaxValue);
                }
            });
        }
    }

    /**
     * Two parts run at once: a worker thread steps the progress bar ten times, 100 ms apart, and
     * then empties it. Meanwhile, the UI thread rebuilds the row from this batch alone.
     */
    public void UpdateChannelsEscan(final ArrayList<EScanData> data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < 10; i++) {
                    CurrentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.incrementProgressBy(1);
                        }
                    });
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                CurrentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.setProgress(0);
                    }
                });
            }
        }).start();

        CurrentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each escan batch replaces the whole row, so channels absent from the batch
                // disappear rather than fading.
                Channels.clear();
                llChannels.removeAllViews();

                for (EScanData edata : data) {
                    // Find channel based group
                    int channelId = new Integer(edata.Arfcn);
                    ChannelGroup group = null;
                    for (ChannelGroup operator : Operators)
                        if (operator.StartChannel <= channelId && operator.StopChannel >= channelId) {
                            group = operator;
                            break;
                        }

                    ChannelRect newChannel = new ChannelRect(getContext(), channelId, group, getChannelsHeight(), rectSize, grid_rows);
                    Channels.put(channelId, newChannel);
                    llChannels.addView(newChannel);
                    // The value is Rxlev - 106; for example, an Rxlev of 20 is shown as -86.
                    newChannel.setValue(Integer.valueOf(edata.Rxlev) + 3 - 115 + 6);
                }

                UpdatePeaks();
            }
        });
    }

    /**
     * Walks every channel from startCh to endCh and cuts a segment each time the containing group
     * changes. The segment's length is the run just ended, and its colour comes from that run's
     * group, or cyan if it had none. For example, one group on 10 to 20 within 1 to 124 gives
     * segments of 9 cyan, 11 in the group colour and 104 cyan.
     */
    private void SelectColoredLines(ArrayList<ChannelGroup> channel_group, int startCh, int endCh) {
        int defaultColor = Color.CYAN;
        ChannelGroup current_group = null;

        ArrayList<Integer> group_channels = new ArrayList<Integer>();
        for (int channel = startCh; channel <= endCh; channel++) {
            ChannelGroup group = null;
            for (ChannelGroup gr : channel_group)
                if (gr.StartChannel <= channel && gr.StopChannel >= channel) {
                    group = gr;
                    break;
                }

            // Groups are compared by reference, so two list entries with the same range still
            // split the run. If the first channel already has a group, a zero-length cyan segment
            // is added, which draws nothing.
            if (current_group != group) {
                GroupBasedColorLine gbcl = new GroupBasedColorLine();
                gbcl.Length = group_channels.size();
                gbcl.Color = current_group != null ? current_group.Color : defaultColor;
                _coloredLines.add(gbcl);

                current_group = group;
                group_channels = new ArrayList<Integer>();
            }

            group_channels.add(channel);
        }

        // Closes the last run, which has no group change after it to trigger the cut.
        if (group_channels.size() > 0) {
            GroupBasedColorLine gbcl = new GroupBasedColorLine();
            gbcl.Length = group_channels.size();
            gbcl.Color = current_group != null ? current_group.Color : defaultColor;
            _coloredLines.add(gbcl);
        }
    }

    /**
     * Fits the whole band across the screen width minus the left gutter. For example, 1000 px
     * across 123 GSM850 channels gives 8 px per slot, using integer division.
     */
    private void setDisplayBasedRectSize() {
        int dispWidth = getResources().getDisplayMetrics().widthPixels - getRenderCanvasMarginLeft();
        Log.d("Modem", "Screen size: " + dispWidth);
        int channelsCount = 0;
        switch (Settings.Current.Mode) {

            case DCS1800:
                channelsCount = 374;
                break;
            case PCS1900:
                channelsCount = 298;
                break;
            case EGSM900:
                channelsCount = 175;
                break;
            case GSM850:
                channelsCount = 123;
                break;
        }

        rectSize = dispWidth / (channelsCount);
        // Keeps slots at least one pixel wide when the band has more channels than pixels.
        if (rectSize < 1)
            rectSize = 1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Spaces grid_rows lines evenly over the bar area from the top; with a 700 px bar area and
        // 7 rows, the lines fall at 0, 100, ..., 600. The bottom line is drawn separately at the
        // end.
        float ycoeff = (float) (getHeight() - getRenderCanvasMarginBottom()) / grid_rows;
        for (int i = 0; i < grid_rows; i++)
            canvas.drawLine(getRenderCanvasMarginLeft(), i * ycoeff, mainCanvas.getWidth(), i * ycoeff, grayPaint);

        int line_offset = 0;
        Paint lineColor;
        for (GroupBasedColorLine line : _coloredLines) {
            int x1 = getRenderCanvasMarginLeft() + line_offset;
            // The strip is centred half a slot above the bar-area bottom and is one slot thick, so
            // it covers the bottom slot-height of the bars.
            int y1 = getChannelsHeight() - rectSize / 2;
            int x2 = getRenderCanvasMarginLeft() + line_offset + line.Length * rectSize;
            int y2 = y1;
            lineColor = new Paint();
            lineColor.setColor(line.Color);
            lineColor.setStrokeWidth(rectSize);
            canvas.drawLine(x1, y1, x2, y2, lineColor);

            // Segments are placed end to end, so their order in _coloredLines sets each segment's
            // x position.
            line_offset += line.Length * rectSize;
        }

        if (!escanmode) {
            if (Settings.Current.Mode == Settings.NetworkMode.EGSM900) {
                // EGSM900 grid lines match the legend slots: 25 and 49 inside the 975 to 1024
                // range, i + 50 for 25, 50, 75 and 100, and 174 at the right edge.
                canvas.drawLine(getRenderCanvasMarginLeft() + rectSize * 25, 0, getRenderCanvasMarginLeft() + rectSize * 25, getChannelsHeight(), grayPaint);
                canvas.drawLine(getRenderCanvasMarginLeft() + rectSize * 49, 0, getRenderCanvasMarginLeft() + rectSize * 49, getChannelsHeight(), grayPaint);
                for (int i = 25; i < 125; i += 25)
                    canvas.drawLine(getRenderCanvasMarginLeft() + (i + 50) * rectSize, 0, getRenderCanvasMarginLeft() + (i + 50) * rectSize, getChannelsHeight(), grayPaint);
                canvas.drawLine(getRenderCanvasMarginLeft() + rectSize * 174, 0, getRenderCanvasMarginLeft() + rectSize * 174, getChannelsHeight(), grayPaint);
            } else if (Settings.Current.Mode == Settings.NetworkMode.DCS1800) {
                for (int i = 30; i < 375; i += 30)
                    canvas.drawLine(getRenderCanvasMarginLeft() + rectSize * i, 0, getRenderCanvasMarginLeft() + rectSize * i, getChannelsHeight(), grayPaint);
            }
        } else {
            // In escan mode a line is drawn at every slot boundary, and the loop count comes from
            // the canvas width in pixels.
            for (int i = 1; i < mainCanvas.getWidth() - getRenderCanvasMarginLeft(); i++)
                canvas.drawLine(getRenderCanvasMarginLeft() + rectSize * i, 0, getRenderCanvasMarginLeft() + rectSize * i, getChannelsHeight(), grayPaint);
        }

        // Draws the x axis at the bar-area bottom, across the whole view, and then the y axis at
        // the left gutter.
        canvas.drawLine(0, getChannelsHeight(), getWidth(), getChannelsHeight(), grayPaint);
        canvas.drawLine(getRenderCanvasMarginLeft(), 0, getRenderCanvasMarginLeft(), getChannelsHeight(), grayPaint);
    }
}
