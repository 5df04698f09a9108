/*
 * Shows WCDMA cell information reported by the modem as a list of controls, one per entry.
 * onCreate hides the header labels turned off in Settings and starts a worker thread. After a
 * one-second pause, that thread installs a callback and switches the modem into neighbour-scan
 * mode. Each report is saved, the control list is grown or shrunk to the report's size, and
 * control i is then updated with entry i and its index. Pressing back returns the modem to idle.
 */
package com.DralaVia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DralaVia.Engine.Controls.NeighbourWCDMAControl;
import com.DralaVia.Engine.DataCollector;
import com.DralaVia.Engine.Hardware.Modem.SIM5320;
import com.DralaVia.Engine.Hardware.Modem.SIM5320CallBacksHandler;
import com.DralaVia.Engine.Hardware.Modem.WCDMASet;
import com.DralaVia.Engine.Settings;

import java.util.ArrayList;

public class ScanNeighboursWCDMA extends Activity
{

    /**
     * Column header labels; each is hidden when its flag in Settings.Current is false.
     */
    TextView lblType,lblPSC,lblFreq,lblRSSI,lblSSC,lblSttd,lblTotEcio,lblEcio,lblRscp, lblWinSize;
    LinearLayout layout;
    /**
     * Controls in display order, one per entry of the last report.
     */
    ArrayList<NeighbourWCDMAControl> nControls=new ArrayList<NeighbourWCDMAControl>();
    /**
     * A single LayoutParams object shared by every control; its 6-pixel bottom margin is set at
     * the end of onCreate.
     */
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
    );

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scanneighbourswcdma);

        setTitle(getString(R.string.NEIGHBOURS) + " "+ Main.CurrentModem.CurrentOPS + " ("+Settings.GetModeInString()+")");

        lblType=findViewById(R.id.SNW_lblType);
        lblPSC=findViewById(R.id.SNW_lblPSC);
        lblFreq=findViewById(R.id.SNW_lblFreq);
        lblRSSI=findViewById(R.id.SNW_lblRSSI);
        lblSSC=findViewById(R.id.SNW_lblSSC);
        lblSttd=findViewById(R.id.SNW_lblSttd);
        lblTotEcio=findViewById(R.id.SNW_lblTotEcio);
        lblEcio=findViewById(R.id.SNW_lblEcio);
        lblRscp=findViewById(R.id.SNW_lblRscp);
        lblWinSize=findViewById(R.id.SNW_lblWinSize);


        if (!Settings.Current.visType)
            lblType.setVisibility(View.GONE);
        if (!Settings.Current.visPSC)
            lblPSC.setVisibility(View.GONE);
        if (!Settings.Current.visFreq)
            lblFreq.setVisibility(View.GONE);
        if (!Settings.Current.visRSSI)
            lblRSSI.setVisibility(View.GONE);
        if (!Settings.Current.visSSC)
            lblSSC.setVisibility(View.GONE);
        if (!Settings.Current.visSttd)
            lblSttd.setVisibility(View.GONE);
        if (!Settings.Current.visTotEcio)
            lblTotEcio.setVisibility(View.GONE);
        if (!Settings.Current.visEcio)
            lblEcio.setVisibility(View.GONE);
        if (!Settings.Current.visRscp)
            lblRscp.setVisibility(View.GONE);
        if (!Settings.Current.visWinSize)
            lblWinSize.setVisibility(View.GONE);

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Thread.sleep(1000);
                    // A screen closed within that second stays closed, and the modem idle.
                    if (isFinishing()) return;
                    Main.CurrentModem.Events = new SIM5320CallBacksHandler()
                    {
                        @Override
                        public void WCDMACellInfoArrived(ArrayList<WCDMASet> data)
                        {

                            // The report list itself goes to the collector before the controls are
                            // adjusted.
                            DataCollector.Instance.SaveScanWCDMANeighbours(data);

                            int diffSize;
                            // Match the control count to the entry count. For example, 2 controls
                            // and 4 entries add 2 controls, while 4 controls and 1 entry remove
                            // the last 3. Equal counts change nothing, and no entry is split off
                            // as a serving cell.
                            if (data.size() > nControls.size())
                            {
                                diffSize = data.size() - nControls.size();
                                for (int i = 0; i < diffSize; i++)
                                {
                                    final NeighbourWCDMAControl control = new NeighbourWCDMAControl(ScanNeighboursWCDMA.this);
                                    control.setLayoutParams(lp);
                                    // The control is listed at once, but it appears on screen only
                                    // when the posted addView runs on the UI thread.
                                    nControls.add(control);
                                    runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            layout.addView(control);
                                        }
                                    });
                                }
                            } else if (data.size() < nControls.size())
                            {
                                diffSize = nControls.size() - data.size();
                                for (int i = 0; i < diffSize; i++)
                                {
                                    // This always takes the current last control, so removal works
                                    // back from the end.
                                    final NeighbourWCDMAControl control = nControls.get(nControls.size()-1);

                                    if (control != null)
                                    {
                                        runOnUiThread(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                layout.removeView(control);
                                            }
                                        });
                                       // Leaving the list now means the next pass picks a new last
                                       // control, even before the posted removeView has run.
                                       nControls.remove(control);
                                    }
                                }
                            }


                            try
                            {
                                // Entries pair with controls by position, and the index is passed
                                // along too. Any exception ends the loop and is logged.
                                for (int i = 0; i < nControls.size(); i++)
                                    nControls.get(i).Update(data.get(i), i);
                            } catch (Exception e)
                            {
                                e.printStackTrace();
                            }

                        }
                    };

                    // The mode switch comes after the callback is set, so the first report reaches
                    // it.
                    Main.CurrentModem.SwitchMode(SIM5320.Modes.NEIGHBOURSSCAN);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

            }
        }).start();

        // layout and lp's margin are set after the thread starts; the callbacks that read them are
        // installed only after the one-second pause.
        layout = findViewById(R.id.NeighbourLayout);
        lp.setMargins(0, 0, 0, 6);
    }

    @Override
    public void onBackPressed()
    {
        // Idles the modem so the scan stops when the screen is left.
        Main.CurrentModem.SwitchMode(SIM5320.Modes.IDLE);
        super.onBackPressed();
    }
}
