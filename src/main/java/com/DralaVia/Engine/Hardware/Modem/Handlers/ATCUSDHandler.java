/*
 * Handles the first line after a USSD request: OK stores "+CUSD:" as the modem's current command,
 * and any other line is passed on as the USSD response.
 */
package com.DralaVia.Engine.Hardware.Modem.Handlers;

import com.DralaVia.Engine.Hardware.Modem.SIM5320;

import java.io.IOException;

/**
 * Обработчик ответа AT+CUSD
 */
public class ATCUSDHandler implements Handler {
    @Override
    public void Handle(SIM5320 modem) throws IOException {
        String ok = modem.CurrentDataTunnel.ReadLine();
        if (ok.equals("OK")) {
            modem.currentCommand = "+CUSD:";
        }
        else {
            if (modem.Events != null)
                modem.Events.USSDResponseArrived(ok);
        }
    }
}
