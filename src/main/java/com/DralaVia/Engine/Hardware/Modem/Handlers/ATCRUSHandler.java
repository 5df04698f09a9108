/*
 * Turns a WCDMA cell reply of exactly three lines into one list of sets, typed Active, Sync and
 * Async by line position. Each line carries a set count followed by eight values per set, copied
 * as strings. The list goes to the event listener, and then the current mode is notified.
 */
package com.DralaVia.Engine.Hardware.Modem.Handlers;

import com.DralaVia.Engine.Hardware.Modem.SIM5320;
import com.DralaVia.Engine.Hardware.Modem.WCDMASet;

import java.io.IOException;
import java.util.ArrayList;

    /**
 * Обработчик ответа AT+CRUS
 */
public class ATCRUSHandler implements Handler {
        @Override
        public void Handle(SIM5320 modem) throws IOException {
            ArrayList<String> data = new ArrayList<>();
            // All three lines are read before any parsing, so a reply that is short or out of
            // order shifts sets into the wrong type.
            for (int i=0; i<3; i++) {
                data.add(modem.CurrentDataTunnel.ReadLine());
            }
            ArrayList<WCDMASet> wcdma_sets = new ArrayList<>();
            try {
                // Splitting into at most three parts keeps a leading prefix, the set count, and
                // all remaining values joined in the third part for the second split.
                String[] acell_info = data.get(0).split(",", 3);
                int count = new Integer(acell_info[1]);
                String[] values = acell_info[2].split(",");
                for (int i=0; i<count; i++) {
                    // Set i starts at value i*8: with a count of 2, the first set reads values 0
                    // to 7 and the second reads values 8 to 15.
                    int coeff = i * 8;
                    WCDMASet newActiveSet = new WCDMASet();
                    newActiveSet.Type = WCDMASet.SetType.Active;
                    newActiveSet.PSC = values[coeff + 0];
                    newActiveSet.Freq = values[coeff + 1];
                    newActiveSet.SSC = values[coeff + 2];
                    newActiveSet.Sttd = values[coeff + 3];
                    newActiveSet.TotEcio = values[coeff + 4];
                    newActiveSet.Ecio = values[coeff + 5];
                    newActiveSet.Rscp = values[coeff + 6];
                    newActiveSet.WinSize = values[coeff + 7];
                    wcdma_sets.add(newActiveSet);
                }
            }
            catch (Exception ex) {}

            // Each group has its own try, so a bad count or too few values ends only that group:
            // sets already added from it stay, and the later groups are still parsed.
            try {
                String[] scell_info = data.get(1).split(",", 3);
                int count = new Integer(scell_info[1]);
                String[] values = scell_info[2].split(",");
                for (int i=0; i<count; i++) {
                    int coeff = i * 8;
                    WCDMASet newSyncSet = new WCDMASet();
                    newSyncSet.Type = WCDMASet.SetType.Sync;
                    newSyncSet.PSC = values[coeff + 0];
                    newSyncSet.Freq = values[coeff + 1];
                    newSyncSet.SSC = values[coeff + 2];
                    newSyncSet.Sttd = values[coeff + 3];
                    newSyncSet.TotEcio = values[coeff + 4];
                    newSyncSet.Ecio = values[coeff + 5];
                    newSyncSet.Rscp = values[coeff + 6];
                    newSyncSet.WinSize = values[coeff + 7];
                    wcdma_sets.add(newSyncSet);
                }
            }
            catch (Exception ex) {}

            // A count of zero leaves the async group empty without an error.
            try {
                String[] ncell_info = data.get(2).split(",", 3);
                int count = new Integer(ncell_info[1]);
                String[] values = ncell_info[2].split(",");
                for (int i=0; i<count; i++) {
                    int coeff = i * 8;
                    WCDMASet newAsyncSet = new WCDMASet();
                    newAsyncSet.Type = WCDMASet.SetType.Async;
                    newAsyncSet.PSC = values[coeff + 0];
                    newAsyncSet.Freq = values[coeff + 1];
                    newAsyncSet.SSC = values[coeff + 2];
                    newAsyncSet.Sttd = values[coeff + 3];
                    newAsyncSet.TotEcio = values[coeff + 4];
                    newAsyncSet.Ecio = values[coeff + 5];
                    newAsyncSet.Rscp = values[coeff + 6];
                    newAsyncSet.WinSize = values[coeff + 7];
                    wcdma_sets.add(newAsyncSet);
                }
            }
            catch (Exception ex) {}

            // The list is delivered even when empty, for example when all three lines failed to
            // parse.
            if (modem.Events != null)
                modem.Events.WCDMACellInfoArrived(wcdma_sets);
            if (modem.CurrentMode != null)
                modem.CurrentMode.DataArrived();
        }
    }
