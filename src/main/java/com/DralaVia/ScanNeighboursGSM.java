/*
 * Shows the GSM serving cell and its neighbours as reported by the modem, one control per cell.
 * onCreate hides the header labels turned off in Settings and starts a worker thread. After a
 * one-second pause, that thread installs a callback and switches the modem into neighbour-scan
 * mode. Each report is saved and split into the serving cell and its neighbours. The neighbour
 * control list is then grown or shrunk to match, and each control is updated with the entry at its
 * position. Pressing back returns the modem to idle.
 */
package com.DralaVia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DralaVia.Engine.Controls.NeighbourGSMControl;
import com.DralaVia.Engine.DataCollector;
import com.DralaVia.Engine.Hardware.Modem.GSMNeighbour;
import com.DralaVia.Engine.Hardware.Modem.GSMServingCell;
import com.DralaVia.Engine.Hardware.Modem.SIM5320;
import com.DralaVia.Engine.Hardware.Modem.SIM5320CallBacksHandler;
import com.DralaVia.Engine.Settings;

import java.util.ArrayList;

public class ScanNeighboursGSM extends Activity
{

    /**
     * Column header labels; each is hidden when its visibility flag in Settings.Current is false.
     */
    TextView lblARFCN,lblMCC,lblMNC,lblLAC,lblID,lblBSIC,lblRXLev,lblC1,lblC2,lblTA,lblTXPWR;
    LinearLayout layout;
    /**
     * Control for the serving cell. It is added to the layout first and stays there, above the
     * neighbour controls.
     */
    NeighbourGSMControl _servingBS;
    /**
     * Neighbour controls in display order. Its size tracks the neighbour count of the last report,
     * and entry i shows neighbour i.
     */
    ArrayList<NeighbourGSMControl> _gsmBS;
    /**
     * A single LayoutParams object shared by every neighbour control, so a width or margin set on
     * it applies to all of them.
     */
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
    );

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scanneighboursgsm);
        setTitle(getString(R.string.NEIGHBOURS) + " "+ Main.CurrentModem.CurrentOPS + " ("+Settings.GetModeInString()+")");

        _gsmBS = new ArrayList<NeighbourGSMControl>();
        _servingBS=new NeighbourGSMControl(this);

        // A 6-pixel bottom margin separates the stacked controls.
        lp.setMargins(0, 0, 0, 6);

        lblARFCN=findViewById(R.id.SNG_lblARFCN);
        lblMCC=findViewById(R.id.SNG_lblMCC);
        lblMNC=findViewById(R.id.SNG_lblMNC);
        lblLAC=findViewById(R.id.SNG_lblLAC);
        lblID=findViewById(R.id.SNG_lblID);
        lblBSIC=findViewById(R.id.SNG_lblBSIC);
        lblRXLev=findViewById(R.id.SNG_lblRXLev);
        lblC1=findViewById(R.id.SNG_lblC1);
        lblC2=findViewById(R.id.SNG_lblC2);
        lblTA=findViewById(R.id.SNG_lblTA);
        lblTXPWR=findViewById(R.id.SNG_lblTXPWR);

        if (!Settings.Current.visARFCN)
            lblARFCN.setVisibility(View.GONE);
        if (!Settings.Current.visMCC)
            lblMCC.setVisibility(View.GONE);
        if (!Settings.Current.visMNC)
            lblMNC.setVisibility(View.GONE);
        if (!Settings.Current.visLAC)
            lblLAC.setVisibility(View.GONE);
        if (!Settings.Current.visID)
            lblID.setVisibility(View.GONE);
        if (!Settings.Current.visBSIC)
            lblBSIC.setVisibility(View.GONE);
        if (!Settings.Current.visRXLev)
            lblRXLev.setVisibility(View.GONE);
        if (!Settings.Current.visC1)
            lblC1.setVisibility(View.GONE);
        if (!Settings.Current.visC2)
            lblC2.setVisibility(View.GONE);
        if (!Settings.Current.visTA)
            lblTA.setVisibility(View.GONE);
        if (!Settings.Current.visTXPWR)
            lblTXPWR.setVisibility(View.GONE);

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
                        public void GSMNeighboursArrived(ArrayList<GSMNeighbour> neighbours)
                        {
                            // A copy is saved before the serving cell is removed, so the saved
                            // data still includes it; the record is written on its own thread.
                            DataCollector.Instance.SaveScanGSMNeighbours(new ArrayList<GSMNeighbour>(neighbours));
                            // The first entry is the serving cell
                            final GSMServingCell scell = (GSMServingCell) neighbours.get(0);
                            // Removing the serving cell leaves only neighbours, so the indexes
                            // used below line up with _gsmBS. The report must hold at least that
                            // first entry; on an empty list, get(0) throws.
                            neighbours.remove(0);
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    _servingBS.Update(scell);
                                }
                            });

                            int diffSize;
                            // Grow or shrink the control list to the neighbour count. For example,
                            // 3 controls and 5 neighbours add 2 controls, while 5 controls and 2
                            // neighbours remove the last 3. Equal counts change nothing.
                            if (neighbours.size() > _gsmBS.size())
                            {
                                diffSize = neighbours.size() - _gsmBS.size();
                                for (int i = 0; i < diffSize; i++)
                                {
                                    final NeighbourGSMControl control = new NeighbourGSMControl(ScanNeighboursGSM.this);

                                    // The new control takes the layout's measured width. Because
                                    // lp is shared, this also sets the width held by earlier
                                    // controls.
                                    lp.width = layout.getMeasuredWidth();

                                    control.setLayoutParams(lp);
                                    control.requestLayout();
                                    // The control joins _gsmBS at once, but it reaches the screen
                                    // only when the posted addView runs.
                                    _gsmBS.add(control);

                                    runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            layout.addView(control);
                                        }
                                    });
                                }
                            }
                            else if (neighbours.size() < _gsmBS.size())
                            {
                                diffSize = _gsmBS.size() - neighbours.size();
                                for (int i = 0; i < diffSize; i++)
                                {
                                    // This always takes the current last control, so removals work
                                    // back from the end of the list.
                                    final NeighbourGSMControl control = _gsmBS.get(_gsmBS.size() - 1);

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
                                            // The control is dropped from the list now, while its
                                            // removeView waits on the UI thread, so the next pass
                                            // sees a new last control.
                                            _gsmBS.remove(control);
                                    }
                                }
                            }

                            try
                            {
                                // Controls and neighbours pair by position. Any exception ends the
                                // loop and is logged.
                                for (int i = 0; i<_gsmBS.size(); i++)
                                {
                                        _gsmBS.get(i).Update(neighbours.get(i));
                                }
                            }
                            catch (Exception e){ e.printStackTrace(); }
                        }
                    };
                    // The callback is in place before the modem enters neighbour-scan mode, so the
                    // first report is handled.
                    Main.CurrentModem.SwitchMode(SIM5320.Modes.NEIGHBOURSSCAN);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }).start();


        // layout is set here, after the thread starts; the callbacks that use it are installed
        // only after the thread's one-second pause.
        layout = findViewById(R.id.NeighbourLayout);
        layout.addView(_servingBS);
    }

    @Override
    public void onBackPressed()
    {
        // Idles the modem so scanning stops when the screen is left.
        Main.CurrentModem.SwitchMode(SIM5320.Modes.IDLE);
        super.onBackPressed();
    }
}
