/*
 * One WCDMA cell entry with every measurement kept as a raw string; Type marks which set it came
 * from.
 */
package com.DralaVia.Engine.Hardware.Modem;

public class WCDMASet
{
    public enum SetType {
        Active,
        Sync,
        Async
    }

    public String Freq;
    public String SSC;
    public String PSC;
    public String Ecio;
    public String Sttd;
    public String TotEcio;
    public String WinSize;
    public String Rscp;
    public SetType Type;
}
