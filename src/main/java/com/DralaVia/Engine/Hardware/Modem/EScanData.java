/*
 * Holds one scan result, with every field kept as a string.
 */
package com.DralaVia.Engine.Hardware.Modem;

public class EScanData {
    public String Arfcn;
    public String Rxlev;
    public String Cellid;
    public String MCC;
    public String MNC;
    public String Operator;
}
