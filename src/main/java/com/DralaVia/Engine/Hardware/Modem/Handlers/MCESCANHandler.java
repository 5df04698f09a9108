/*
 * Reads a network scan reply that starts with the echoed command and ends with OK. It counts cell
 * lines under the most-suitable and other-suitable headers, and it fills an EScanData entry from
 * the "name:value" pairs of each cell line through reflection. It then reports both counts and the
 * entries to the event listener, and the current mode is notified in every case.
 */
package com.DralaVia.Engine.Hardware.Modem.Handlers;

import com.DralaVia.Engine.Hardware.Modem.EScanData;
import com.DralaVia.Engine.Hardware.Modem.SIM5320;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Обработчик ответа AT+CNETSCAN
 */
public class MCESCANHandler implements Handler {
    @Override
    public void Handle(SIM5320 modem) throws IOException {
        String answer = modem.CurrentDataTunnel.ReadLine();
        // Without the echoed command first, nothing more is read and only the mode is notified.
        if (answer.equals("AT+CNETSCAN")) {
            ArrayList<EScanData> data = new ArrayList<>();
            // Cell lines before any header are counted as most suitable.
            boolean mostSuitableSelected = true;
            int mostSuitableCount = 0;
            int otherSuitableCount = 0;
            answer = "";
            while (!answer.equals("OK")) {
                answer = modem.CurrentDataTunnel.ReadLine();
                if (answer.equals("------MOST SUITABLE CELL------"))
                    mostSuitableSelected = true;
                if (answer.equals("------OTHER SUITABLE CELL------"))
                    mostSuitableSelected = false;
                if (answer.contains("Operator")) {
                    try {
                        // The count rises before parsing, so a line whose parsing throws is still
                        // counted but gets no entry.
                        if (mostSuitableSelected)
                            mostSuitableCount++;
                        else
                            otherSuitableCount++;
                        EScanData esd = new EScanData();
                        Field[] fields = esd.getClass().getFields();
                        String[] data_line = answer.split(",");
                        for (String s : data_line) {
                            String[] values = s.split(":");
                            for (Field field : fields) {
                                // Only the first field with a matching name gets the value, and
                                // names with no match are ignored.
                                if (field.getName().equals(values[0])) {
                                    field.set(esd, values[1]);
                                    break;
                                }
                            }
                        }
                        // Entries whose Arfcn is "65535" are counted but left out of the reported
                        // list.
                        if (!esd.Arfcn.equals("65535"))
                            data.add(esd);
                    } catch (Exception ignored) {
                    }
                }
            }
            if (modem.Events != null)
                modem.Events.EScanDataArrived(mostSuitableCount, otherSuitableCount, data);
        }
        if (modem.CurrentMode != null)
            modem.CurrentMode.DataArrived();
    }
}
