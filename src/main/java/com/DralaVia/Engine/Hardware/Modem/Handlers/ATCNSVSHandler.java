/*
 * Parses a network survey reply between its start and end markers. Channel lines are sorted into
 * BCCH and non-BCCH lists by the last section header seen. Pairs on each line set public fields of
 * a Channel or BCCHChannel through reflection. Each channel is reported to the event listener as
 * soon as it is parsed, and the whole survey is reported at the end.
 */
package com.DralaVia.Engine.Hardware.Modem.Handlers;

import com.DralaVia.Engine.Hardware.Modem.BCCHChannel;
import com.DralaVia.Engine.Hardware.Modem.Channel;
import com.DralaVia.Engine.Hardware.Modem.Modes.IsolationMode;
import com.DralaVia.Engine.Hardware.Modem.Modes.NetworkScanMode;
import com.DralaVia.Engine.Hardware.Modem.NetworkData;
import com.DralaVia.Engine.Hardware.Modem.SIM5320;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Обработчик ответа AT+CNSVS
 */
public class ATCNSVSHandler implements Handler {

    @Override
    public void Handle(SIM5320 modem) throws IOException {
        String answer = modem.CurrentDataTunnel.ReadLine();
        if (answer.equals("Network survey started...")) {
            NetworkData newData = new NetworkData();
            boolean bcchcarrier = false;
            while (true) {
                answer = modem.CurrentDataTunnel.ReadLine();
                if (answer.equals("Network survey end"))
                    break;
                if (answer != null && !answer.isEmpty()) {
                    // A section header replaces that list with a new empty one and switches where
                    // the following channel lines go.
                    if (answer.equals("For BCCH-Carrier:")) {
                        newData.BCCHCarrier = new ArrayList<>();
                        bcchcarrier = true;
                        continue;
                    }
                    if (answer.equals("For non BCCH-Carrier:")) {
                        newData.NONBCCHCarrier = new ArrayList<>();
                        bcchcarrier = false;
                        continue;
                    }
                    // Only lines containing "arfcn" become channels, and any other non-empty text
                    // is ignored.
                    if (answer.contains("arfcn")) {
                        Channel newCh;
                        if (bcchcarrier)
                            newCh = new BCCHChannel();
                        else
                            newCh = new Channel();
                        String[] data = answer.split(",");
                        for (String s : data) {
                            try {
                                // Pairs are split on colon plus space, and any pair that fails to
                                // match or convert is dropped while the rest of the line is still
                                // applied.
                                String[] values = s.split(": ");
                                Field field = newCh.getClass().getField(values[0]);
                                // Integer fields get the dBm correction added after it is
                                // truncated to an int: with a correction of -3.7, a value of 40 is
                                // stored as 37.
                                if (int.class.isAssignableFrom(field.getType())) {
                                    int val = new Integer(values[1]);
                                    val += (int) modem.getDBMCorrection();
                                    field.set(newCh, val);
                                } else
                                    field.set(newCh, values[1]);
                            } catch (Exception ignored) {
                            }
                        }
                        if (bcchcarrier)
                            newData.BCCHCarrier.add((BCCHChannel) newCh);
                        else
                            newData.NONBCCHCarrier.add(newCh);
                        if (modem.Events != null)
                            modem.Events.NetworkScanOneChannelUpdated(newCh);
                    }
                }
            }
            // A survey with more than 100 BCCH channels is neither reported whole nor passed to an
            // isolation mode, though each channel was already reported singly.
            boolean cleardata = true;
            if (newData.BCCHCarrier != null && newData.BCCHCarrier.size() > 100)
                cleardata = false;
            if (cleardata) {
                if (modem.Events != null)
                    modem.Events.NetworkScanDataArrived(newData);
                if (modem.CurrentMode instanceof IsolationMode)
                    ((IsolationMode) modem.CurrentMode).ScanDataArrived(newData);
            }
        }
        // This also runs when the first line was not the start marker, so these modes are notified
        // even without survey data.
        if (modem.CurrentMode instanceof NetworkScanMode || modem.CurrentMode instanceof IsolationMode)
            modem.CurrentMode.DataArrived();
    }
}
