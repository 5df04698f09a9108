/*
 * Adds cell identity and status strings to a Channel's level and arfcn.
 */
package com.DralaVia.Engine.Hardware.Modem;

public class BCCHChannel extends Channel {
    public String cellId;
    public String mnc;
    public String mcc;
    public String lac;
    public String cellStatus;
    public String bsic; //bts id
}
