/*
 * Base class with an empty body for every modem event; a subclass overrides the ones it needs and
 * is assigned to SIM5320.Events. SIM5320 raises ModemReady, ModemBusy, SIMOperatorDetected,
 * USSDResponseArrived, CallNoCarrierReceived and ErrorArrived; the rest come from handlers and
 * modes.
 */
package com.DralaVia.Engine.Hardware.Modem;

import java.util.ArrayList;

public class SIM5320CallBacksHandler
{
    public void USSDResponseArrived (String data) {}
    public void SMSArrived (ArrayList<SMSEntity> reportList) {}
    public void NetworkScanDataArrived(NetworkData data) {}
    public void NetworkScanOneChannelUpdated (Channel channel) {}
    public void CSQDataArrived(String csq, String ber) {}
    public void WCDMACellInfoArrived(ArrayList<WCDMASet> data) {};
    public void GSMNeighboursArrived(ArrayList<GSMNeighbour> data) {};
    public void IsolationResultArrived(int isolation) {};
    public void FreeChannelFound(int result) {};
    public void ModemBusy() {};
    public void ModemReady() {};
    public void CallNoCarrierReceived() {};
    public void EScanDataArrived(int mostSuitableCount, int otherSuitableCount, ArrayList<EScanData> data) {};
    public void BattLevelArrived(int percentage, double voltage, int isCharging) {};
    public void SIMOperatorDetected(String simOperator) {};
    public void ConsoleDataArrived(String data) {};
    /**
     * SIM5320 raises this for each command whose reply wait timed out.
     */
    public void ErrorArrived(String error) {};
    public void IsolationDebugArrived(String data) {};

}
