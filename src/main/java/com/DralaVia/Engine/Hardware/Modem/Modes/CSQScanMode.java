/*
 * Polls signal quality while the mode runs. When modem 1 is ready, each cycle sends AT+CSQ, then
 * AT+CCINFO half a second later, and waits up to 3 s for DataArrived. Otherwise it tries again
 * after a second.
 */
package com.DralaVia.Engine.Hardware.Modem.Modes;

import com.DralaVia.Engine.Hardware.Modem.SIM5320;

public class CSQScanMode extends BaseMode
{
    public CSQScanMode(SIM5320 modem)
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
                                Thread.sleep(500);

                                CurrentModem.SendCommand("AT+CSQ");
                                Thread.sleep(500);
                                CurrentModem.SendCommand("AT+CCINFO");
                                dataEvent.reset();
                                dataEvent.waitOne(3000);
                        }
                        else
                            Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // An interrupt is only printed, and the loop keeps going until IsCanceled
                        // is set.
                        e.printStackTrace();
                    }
                }

                OnStopped();
            }
        }).start();
    }


}
