/*
 * Parses a battery status line into voltage and charging flag and reports them with an estimated
 * charge percentage.
 */
package com.DralaVia.Engine.Hardware.Modem.Handlers;

import com.DralaVia.Engine.Hardware.Modem.SIM5320;

import java.io.IOException;

/**
 * Обработчик ответа о состоянии батареи
 */
public class MCSTTUSHandler implements Handler {
    @Override
    public void Handle(SIM5320 modem) throws IOException {
        // Splitting on colon or semicolon puts the voltage at index 1 and the charging flag at
        // index 3, and a comma decimal mark is converted first.
        String[] s_data = modem.CurrentDataTunnel.ReadLine().split(":|;");
        double bat_voltage = Double.parseDouble(s_data[1].replace(",", "."));
        int isCharging = new Integer(s_data[3]);
        // A linear scale where 3.5 V gives 0 and each 4 mV adds one percent: 3.7 V gives 50, 4.0 V
        // gives 125, clamped to 100, and the int cast truncates.
        double percentage = (bat_voltage - 3.5) / 0.004;
        if (percentage > 100)
            percentage = 100;
        if (percentage < 0)
            percentage = 0;
        if (modem.Events != null)
            modem.Events.BattLevelArrived((int) percentage, bat_voltage, isCharging);
    }
}
