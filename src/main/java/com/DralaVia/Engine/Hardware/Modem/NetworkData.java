/*
 * Groups two carrier lists; neither is created here, so both start null.
 */
package com.DralaVia.Engine.Hardware.Modem;

import java.util.ArrayList;

public class NetworkData {
    public ArrayList<BCCHChannel> BCCHCarrier;
    public ArrayList<Channel> NONBCCHCarrier;
}
