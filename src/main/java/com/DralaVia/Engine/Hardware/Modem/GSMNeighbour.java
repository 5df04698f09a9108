/*
 * Holds one cell's fields as strings; GSMServingCell adds two more.
 */
package com.DralaVia.Engine.Hardware.Modem;

public class GSMNeighbour {
    public String ID;

    public String MNC;
    public String MCC;
    public String LAC;

    public String BSIC;
    public String ARFCN;
    public String RXLev;
    public String C1;
    public String C2;
}
