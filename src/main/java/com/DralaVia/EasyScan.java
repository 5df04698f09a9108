/*
 * Shows live scan results as one EasyScanControl row per ARFCN and keeps those rows in a map keyed
 * by ARFCN. Modem callbacks installed in onCreate post each batch to the UI thread. There the
 * batch updates or creates rows, drops rows absent from the batch, optionally re-sorts them, and
 * saves the batch through DataCollector. After ten batches in a row that report no other suitable
 * channels, a background thread switches the modem to idle and then back to scanning.
 */
package com.DralaVia;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.DralaVia.Engine.Controls.EasyScanControl;
import com.DralaVia.Engine.DataCollector;
import com.DralaVia.Engine.Hardware.Modem.EScanData;
import com.DralaVia.Engine.Hardware.Modem.Modes.EasyScanMode;
import com.DralaVia.Engine.Hardware.Modem.SIM5320;
import com.DralaVia.Engine.Hardware.Modem.SIM5320CallBacksHandler;
import com.DralaVia.Engine.LoadingDialog;
import com.DralaVia.Engine.Settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class EasyScan extends Activity
{
    LinearLayout layout;
    /**
     * Counts consecutive batches whose otherSuitableCount is 0; a batch with any other value
     * resets it.
     */
    int badDataCount = 0;

    LinearLayout.LayoutParams lp;

    /**
     * Lets each new batch find the existing row for an ARFCN instead of adding a duplicate.
     */
    HashMap<String, EasyScanControl> EasyScanControls = new HashMap<String, EasyScanControl>();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.easyscan);

        layout = findViewById(R.id.ES_llContent);
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        setTitle(getString(R.string.EASY_SCAN) + " " + Settings.GetModeInString());

        //Event Handlers
        Main.CurrentModem.Events = new SIM5320CallBacksHandler()
        {

            public void EScanDataArrived(int mostSuitableCount, final int otherSuitableCount, final ArrayList<EScanData> data)
            {
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        // The wait dialog from onCreate closes when the first batch arrives.
                        if (LoadingDialog.IsShowing()) LoadingDialog.Hide();

                        for (EScanData edata : data)
                        {
                            EasyScanControl existControl = EasyScanControls.get(edata.Arfcn);
                            if (existControl == null)
                            {
                                EasyScanControl control = new EasyScanControl(EasyScan.this);
                                control.setLayoutParams(lp);
                                EasyScanControls.put(edata.Arfcn, control);
                                layout.addView(control);
                                control.Update(edata);
                            }
                            else
                                existControl.Update(edata);
                        }

                        //Очистка от старого содержимого

                        ArrayList<EasyScanControl> ctrls = new ArrayList<EasyScanControl>();
                        // Works on a copy of the values so that entries can be removed from the
                        // map inside the loop.
                        ctrls.addAll(EasyScanControls.values());

                        // Any row with no matching entry in this batch is removed from both the
                        // map and the layout, so only channels seen in the latest scan remain.
                        for (EasyScanControl ctrl : ctrls)
                        {
                            boolean isUpdated = false;

                            for (EScanData edata : data)
                                if (edata.Arfcn == ctrl.CurrentData.Arfcn)
                                {
                                    isUpdated = true;
                                    break;
                                }

                            if (!isUpdated)
                            {
                                EasyScanControls.remove(ctrl.CurrentData.Arfcn);
                                layout.removeView(ctrl);
                            }
                        }

                        //Если отсортировано - применить сортировку
                        if (Settings.Current.EScanSortEnabled)
                        {
                            ArrayList<EasyScanControl> controls = new ArrayList<EasyScanControl>();
                            controls.addAll(EasyScanControls.values());

                            Collections.sort(controls,
                                    new Comparator<EasyScanControl>()
                                    {
                                        public int compare(EasyScanControl ctrl1, EasyScanControl ctrl2)
                                        {
                                            // Sorts by operator, then by Rxlev ascending. Two rows
                                            // of the same operator with Rxlev 20 and 35 come out
                                            // as 20 first.
                                            int result = ctrl1.CurrentData.Operator.compareTo(ctrl2.CurrentData.Operator);
                                            if (result == 0) result = Integer.valueOf(ctrl1.CurrentData.Rxlev).compareTo(Integer.valueOf(ctrl2.CurrentData.Rxlev));
                                            return result;
                                        }
                                    }
                            );

                            // The rows stay in the map; only their order in the layout changes.
                            layout.removeAllViews();
                            for (EasyScanControl control : controls)
                                layout.addView(control);

                        }

                        DataCollector.Instance.SaveEScan(data);


                                // The restart check tests for exactly 10. If the mode is not
                                // EasyScanMode at that batch, the count passes 10 and no restart
                                // happens until a nonzero batch resets it.
                                if (otherSuitableCount == 0) badDataCount++;
                                else badDataCount = 0;

                                if (badDataCount == 10 && Main.CurrentModem.CurrentMode != null && Main.CurrentModem.CurrentMode instanceof EasyScanMode)
                                {
                                    // Runs on its own thread because the five-second pause would
                                    // otherwise block the UI thread.
                                    new Thread(
                                            new Runnable()
                                            {
                                                public void run()
                                                {
                                                    badDataCount = 0;
                                                    Main.CurrentModem.SwitchMode(SIM5320.Modes.IDLE);
                                                    try { Thread.sleep(5000); }
                                                    catch (InterruptedException e) { e.printStackTrace(); }
                                                    // A screen closed during the pause has set the
                                                    // modem idle, and it stays so.
                                                    if (!isFinishing())
                                                        Main.CurrentModem.SwitchMode(SIM5320.Modes.ESCAN);
                                                }
                                            }
                                    ).start();
                                }
                            }
                        }
                );
            }
        };

        // A scan already running is left alone rather than restarted.
        if (Main.CurrentModem.CurrentModeEnum != SIM5320.Modes.ESCAN)
            Main.CurrentModem.SwitchMode(SIM5320.Modes.ESCAN);

        LoadingDialog.Show(this, getString(R.string.PLEASE_WAIT), 60000, null);
        // Every row shares this LayoutParams object, so each one gets the same 6-pixel bottom
        // margin, even though it is set after the handler is installed.
        lp.setMargins(0,0,0,6);
    }

    public void onBackPressed()
    {
        // Idling the modem on exit also makes the restart thread skip its switch back to scanning.
        Main.CurrentModem.SwitchMode(SIM5320.Modes.IDLE);
        super.onBackPressed();
    }
}
