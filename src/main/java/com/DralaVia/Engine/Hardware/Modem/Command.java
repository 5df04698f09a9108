/*
 * Pairs a command line string with a timeout set at construction.
 */
package com.DralaVia.Engine.Hardware.Modem;

public class Command {
    public Command(String cmd, int timeout) {
        this.CommandLine = cmd;
        this.Timeout = timeout;
    }

    public String CommandLine;
    public int Timeout;
}
