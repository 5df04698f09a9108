/*
 * Repeats a full AT+CNSVSQ scan while the mode runs. Each cycle sleeps 1 s and skips ahead while
 * modem 1 is not ready. Otherwise it sends the scan and waits up to 61 s for DataArrived. Stop
 * also sends AT+COPS=0 right after raising the flag, while the worker may still be waiting.
 */
package com.DralaVia.Engine.Hardware.Modem.Modes;

import com.DralaVia.Engine.Hardware.Modem.SIM5320;

public class NetworkScanMode extends BaseMode{

    public NetworkScanMode(SIM5320 modem)
    {
        super(modem);
    }

    @Override
    public void Run() {

        super.Run();
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!IsCanceled)
                {
                    try {
                        if (CurrentModem.Modem1Ready) {
                            // Both branches sleep for the same second, and readiness is tested
                            // again after it.
                            Thread.sleep(1000);
                        }
                        else
                            Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // The scan is sent only once modem 1 is ready. The wait below allows 61 s
                    // against the command's 60 s.
                    if (!CurrentModem.Modem1Ready) continue;
                    CurrentModem.SendCommand("AT+CNSVSQ", 1000 * 60);
                    dataEvent.reset();
                    try {
                        dataEvent.waitOne(1000 * 61);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                OnStopped();
            }
        }).start();
    }

    public void Stop()
    {
        super.Stop();

        CurrentModem.SendCommand("AT+COPS=0", -1);
    }
}
