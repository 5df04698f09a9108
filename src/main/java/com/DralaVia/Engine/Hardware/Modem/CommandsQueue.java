/*
 * First-in-first-out list of Command items: Enqueue appends, and Dequeue removes and returns the
 * head, or null when empty.
 */
package com.DralaVia.Engine.Hardware.Modem;

import java.util.ArrayList;

public class CommandsQueue extends ArrayList<Command> {
    public void Enqueue(String command, int timeout) {
        this.add(new Command(command, timeout));
    }

    public Command Dequeue() {
        Command result = null;
        if (this.size() > 0) {
            result = this.get(0);
            this.remove(0);
        }
        return result;
    }
}
