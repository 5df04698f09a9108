/*
 * Draws scan results on a ScannerCanvas instead of listing them. Setup runs on a background
 * thread: it pauses 500 ms, creates the canvas on the UI thread, and blocks on an AutoResetEvent
 * handed to the canvas. It then posts PrepareOperatorPeaks, installs the modem callback handler
 * and starts the scan. Each batch is sorted by operator, passed to the canvas and saved through
 * DataCollector.
 */
package com.DralaVia;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.DralaVia.Engine.AutoResetEvent;
import com.DralaVia.Engine.Controls.ScannerCanvas;
import com.DralaVia.Engine.DataCollector;
import com.DralaVia.Engine.Hardware.Modem.EScanData;
import com.DralaVia.Engine.Hardware.Modem.SIM5320;
import com.DralaVia.Engine.Hardware.Modem.SIM5320CallBacksHandler;
import com.DralaVia.Engine.LoadingDialog;
import com.DralaVia.Engine.Settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class EasyScanGraph extends Activity
{
    ScannerCanvas scanCanvas;
    LinearLayout llScanBandContent;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scanband);

        setTitle(getString(R.string.EASY_SCAN) + " " + Settings.GetModeInString());

        llScanBandContent = findViewById(R.id.llScanBandContent);

        new Thread(
                new Runnable()
                {
                    public void run()
                    {
                        // The canvas is created only after this pause and on the UI thread, since
                        // views must be built there.
                        try { Thread.sleep(500); } catch (InterruptedException e) { e.printStackTrace(); }

                        // The handle is given to the canvas, and waitOne below keeps this thread
                        // from going on until the handle is set.
                        final AutoResetEvent waitHandle = new AutoResetEvent(false);

                        runOnUiThread(
                                new Runnable()
                                {
                                    public void run()
                                    {
                                        // Passing true and the current channel groups; the canvas
                                        // draws against those groups.
                                        scanCanvas = new ScannerCanvas(EasyScanGraph.this, Settings.Current.ChannelGroups, waitHandle, true);
                                        llScanBandContent.addView(scanCanvas);
                                    }
                                }
                        );

                        try { waitHandle.waitOne(); } catch (InterruptedException e) { e.printStackTrace(); }

                        runOnUiThread(
                                new Runnable()
                                {
                                    public void run()
                                    {
                                        scanCanvas.PrepareOperatorPeaks();
                                    }
                                }
                        );


                        //Event Handlers
                        Main.CurrentModem.Events = new SIM5320CallBacksHandler()
                        {
                            // The callback runs on whatever thread the modem uses. Only hiding the
                            // dialog is posted to the UI thread; sorting, the canvas update and
                            // saving happen on the calling thread.
                            public void EScanDataArrived(int mostSuitableCount, int otherSuitableCount, ArrayList<EScanData> data)
                            {
                                runOnUiThread(new Runnable()
                                    {
                                        public void run() { if (LoadingDialog.IsShowing()) LoadingDialog.Hide(); }
                                    }
                                );

                                // Sorts the delivered list in place by operator name.
                                Collections.sort(data,
                                        new Comparator<EScanData>()
                                        {
                                            public int compare(EScanData data, EScanData data2)
                                            {
                                                return data.Operator.compareTo(data2.Operator);
                                            }
                                        }
                                );

                                scanCanvas.UpdateChannelsEscan(data);

                                DataCollector.Instance.SaveEScan(data);
                            }
                        };


                        // Switches to scanning unconditionally, and only after the handler is set,
                        // so the first batch reaches this screen.
                        Main.CurrentModem.SwitchMode(SIM5320.Modes.ESCAN);
                    }
                }
        ).start();

        // The wait dialog appears at once, while the background setup is still pausing, and closes
        // on the first batch.
        LoadingDialog.Show(this, getString(R.string.PLEASE_WAIT), 60000, null);
    }

    public void onBackPressed()
    {
        // Leaving the screen puts the modem back to idle.
        Main.CurrentModem.SwitchMode(SIM5320.Modes.IDLE);
        super.onBackPressed();
    }
}
