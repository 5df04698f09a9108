/*
 * Splits a signal-quality line such as "+CSQ: 20,99" into "20" and "99" and reports both to the
 * event listener.
 */
package com.DralaVia.Engine.Hardware.Modem.Handlers;

import com.DralaVia.Engine.Hardware.Modem.Modes.CSQScanMode;
import com.DralaVia.Engine.Hardware.Modem.SIM5320;

import java.io.IOException;

    /**
     * Обработчик ответа AT+CSQ
     */
    public class ATCSQHandler implements Handler {
        @Override
        public void Handle(SIM5320 modem) throws IOException {
            String[] data = modem.CurrentDataTunnel.ReadLine().split(" ");
            if (data[0].equals("+CSQ:")) {
                String[] values = data[1].split(",");
                if (modem.Events != null)
                    modem.Events.CSQDataArrived(values[0], values[1]);
                // Only a CSQScanMode is notified, and a line without the "+CSQ:" prefix leads to
                // no report and no notification.
                if (modem.CurrentMode instanceof CSQScanMode)
                    modem.CurrentMode.DataArrived();
            }
        }
    }
