/*
 * Polls neighbour-cell information while modem 1 is ready. Each cycle waits 1 s, sends AT+CRUS for
 * the three WCDMA modes or AT+CCINFO for any other mode, and waits up to 3 s for DataArrived. The
 * mode is read again on each cycle, so a band switch changes the command from the next cycle on.
 * When modem 1 is not ready, it tries again each second.
 */
package com.DralaVia.Engine.Hardware.Modem.Modes;

import com.DralaVia.Engine.Hardware.Modem.SIM5320;
import com.DralaVia.Engine.Settings;

public class NeighboursScanMode extends BaseMode{

    public NeighboursScanMode(SIM5320 modem)
    {
        super(modem);
    }

    public void Run()
    {
        super.Run();

        new Thread(new Runnable() {
            @Override
            public void run() {
                while (! IsCanceled)
                {
                    try {
                        if (CurrentModem.Modem1Ready) {
                            Thread.sleep(1000);

                            if (CurrentModem.CurrentNetworkMode == Settings.NetworkMode.WCDMA2100
                                    || CurrentModem.CurrentNetworkMode == Settings.NetworkMode.WCDMA900
                                    || CurrentModem.CurrentNetworkMode == Settings.NetworkMode.WCDMAAUTO)
                                CurrentModem.SendCommand("AT+CRUS");
                            else
                            {
                                CurrentModem.SendCommand("AT+CCINFO");
                            }

                            dataEvent.reset();
                            dataEvent.waitOne(3000);
                        }
                        else
                            Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // An interrupt is only printed, and the loop continues.
                        e.printStackTrace();
                    }
                }

                OnStopped();
            }
        }).start();
    }
}
