/*
 * Holds one channel's dBm level and its arfcn string.
 */
package com.DralaVia.Engine.Hardware.Modem;

public class Channel {
    public int dBm;
    public String arfcn;
}
