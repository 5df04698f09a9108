/*
 * A GSMNeighbour with two extra string fields, TXPWR and TA.
 */
package com.DralaVia.Engine.Hardware.Modem;

public class GSMServingCell extends GSMNeighbour{
    public String TXPWR;
    public String TA;
}
