/*
 * Moves scanning from modem 1 to modem 2 and repeats MC_ESCAN until stopped. Once modem 1 reports
 * ready, it is disabled. Modem 2 is then powered on, given a band that matches CurrentNetworkMode
 * and power-cycled. The loop sends MC_ESCAN every 3 s and waits up to 5 s for DataArrived. On a
 * stop, modem 2 is powered off, OnStopped is reported and modem 1 is enabled.
 */
package com.DralaVia.Engine.Hardware.Modem.Modes;

import android.util.Log;

import com.DralaVia.Engine.Hardware.Modem.SIM5320;

public class EasyScanMode extends BaseMode {


    public EasyScanMode(SIM5320 modem)
    {
        super(modem);
    }

    @Override
    public void Run() {
        super.Run();

        new Thread(new Runnable()
        {
            @Override
            public void run() {

                // An InterruptedException ends the thread at once and skips the power-off,
                // OnStopped and EnableMDM1 steps below.
                try {

                    // Checks readiness once a second. A stop meanwhile ends the mode with modem 1
                    // left as it is.
                    while (true) {
                        Thread.sleep(1000);
                        if (IsCanceled) {
                            OnStopped();
                            return;
                        }
                        if (CurrentModem.Modem1Ready)
                            break;
                        else Log.d("Modem", "Modem 1 not ready");
                    }

                    //выключение модема 1 штатно
                    CurrentModem.DisableMDM1();
                    Thread.sleep(4000);
                    CurrentModem.SendCommand("MC_M2PW=1");
                    Thread.sleep(3000);

                    // The band command is sent three times, a second apart. A network mode that is
                    // not in the switch sends nothing.
                    for (int i = 0; i < 3; i++) {
                        switch (CurrentModem.CurrentNetworkMode) {
                            case GSMAUTO:
                            case RU_GSMAUTO:
                                CurrentModem.SendCommand("MC_M2BD=0");
                                break;
                            case EGSM900:
                                CurrentModem.SendCommand("MC_M2BD=1");
                                break;
                            case DCS1800:
                                CurrentModem.SendCommand("MC_M2BD=2");
                                break;
                            case GSM850:
                                CurrentModem.SendCommand("MC_M2BD=3");
                                break;
                            case PCS1900:
                                CurrentModem.SendCommand("MC_M2BD=4");
                                break;
                        }
                        Thread.sleep(1000);
                    }

                    Thread.sleep(1000);
                    CurrentModem.SendCommand("MC_M2PW=0");
                    Thread.sleep(3000);
                    CurrentModem.SendCommand("MC_M2PW=1");
                    Thread.sleep(3000);

                    // IsCanceled is tested once per pass, so a stop takes effect only after the
                    // current sleep and wait, which is about 8 s at most.
                    while (!IsCanceled) {
                        Thread.sleep(3000);
                        CurrentModem.SendCommand("MC_ESCAN", 5000);

                        dataEvent.reset();
                        dataEvent.waitOne(5000);
                    }

                    // Listeners hear Stopped before modem 1 is enabled again.
                    CurrentModem.SendCommand("MC_M2PW=0");
                    OnStopped();

                    CurrentModem.EnableMDM1();
                } catch (InterruptedException e) {
                }
            }
        }).start();
    }
}
