/*
 * Reads the modem's next tunnel line and, when it contains a double quote, stores the text after
 * the first quote (up to the next one) as the operator and reports it.
 */
package com.DralaVia.Engine.Hardware.Modem.Handlers;

import com.DralaVia.Engine.Hardware.Modem.SIM5320;

import java.io.IOException;

    public class ATCSPNHandler implements Handler {
        @Override
        public void Handle(SIM5320 modem) throws IOException {
            String[] s_data = modem.CurrentDataTunnel.ReadLine().split("\"");
            if (s_data.length > 1) {
                modem.CurrentOPS = s_data[1];
                if (modem.Events != null) {
                    modem.Events.SIMOperatorDetected(s_data[1]);
                }
            }
        }
    }
