/*
 * Reads a cell-info reply from the modem's data tunnel: one serving-cell line, then up to six
 * neighbour lines ending in OK. Each line is split into "name:value" pairs that set same-named
 * public fields through reflection. The resulting list, with the serving cell first, goes to the
 * event listener, and then the current mode is notified.
 */
package com.DralaVia.Engine.Hardware.Modem.Handlers;

import com.DralaVia.Engine.Hardware.Modem.GSMNeighbour;
import com.DralaVia.Engine.Hardware.Modem.GSMServingCell;
import com.DralaVia.Engine.Hardware.Modem.SIM5320;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Обработчик ответа AT+CCINFO
 */
public class ATCCINFOHandler implements Handler {

    @Override
    public void Handle(SIM5320 modem) throws IOException {
        // A lone OK means no cell data, so nothing is reported and the current mode is not
        // notified.
        String scell = modem.CurrentDataTunnel.ReadLine();
        if (scell.equals("OK"))
            return;
        ArrayList<String> ncells = new ArrayList<>();
        // When six neighbour lines are read, the closing OK is left unread by this loop.
        for (int i = 0; i < 6; i++) {
            String ln = modem.CurrentDataTunnel.ReadLine();
            if (ln.equals("OK"))
                break;
            ncells.add(ln);
        }
        String[] data = scell.split(",");
        GSMServingCell servingCell = new GSMServingCell();
        for (String dat : data) {
            String[] values = dat.split(":");
            try {
                // Pairs whose name matches no public field are skipped silently, and values are
                // stored as strings.
                Field field = servingCell.getClass().getField(values[0]);
                field.set(servingCell, values[1]);
            } catch (NoSuchFieldException ignored) {

            } catch (IllegalAccessException e1) {
                e1.printStackTrace();
            }
        }
        ArrayList<GSMNeighbour> neighbours = new ArrayList<>();
        neighbours.add(servingCell);
        for (String s : ncells) {
            String[] data1 = s.split(",");
            GSMNeighbour newNeighbour = new GSMNeighbour();
            for (String dat : data1) {
                String[] values = dat.split(":");
                try {
                    Field field = newNeighbour.getClass().getField(values[0]);
                    field.set(newNeighbour, values[1]);
                } catch (NoSuchFieldException ignored) {

                } catch (IllegalAccessException e1) {
                    e1.printStackTrace();
                }
            }
            neighbours.add(newNeighbour);
        }

        if (modem.Events != null)
            modem.Events.GSMNeighboursArrived(neighbours);
        if (modem.CurrentMode != null)
            modem.CurrentMode.DataArrived();
    }
}
