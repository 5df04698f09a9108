/*
 * List of running pollers for one modem. Add builds a poller whose every tick queues the command
 * with its interval as the reply timeout, starts it, and keeps it so Disconnect can stop it.
 */
package com.DralaVia.Engine.Hardware.Modem;

import java.util.ArrayList;

public class ServiceCommands extends ArrayList<ServiceCommand> {

    SIM5320 currentModem;

    public ServiceCommands(SIM5320 modem)
    {
        currentModem = modem;
    }

    public void Add(String command, final int interval)
    {
        ServiceCommand sc = new ServiceCommand(command, interval);
        sc.CommandArrived = new ServiceCommand.CommandEventHandler() {
            public void Call(String cmd) {
                // SendCommand drops this tick if an earlier copy is still queued.
                currentModem.SendCommand(cmd, interval);
            }
        };
        sc.Run();
        add(sc);
    }
}
