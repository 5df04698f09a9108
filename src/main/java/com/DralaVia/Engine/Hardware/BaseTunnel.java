/*
 * Base for line-based transports: subclasses open the streams and implement WriteLine, ReadLine
 * and Close. Their line readers use the trash_line sequence set here and the DataReceived
 * callback.
 */
package com.DralaVia.Engine.Hardware;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class BaseTunnel {
    protected String trash_line;
    protected InputStream InputStream;
    protected OutputStream OutputStream;

    public interface TunnelCallback {
        void DataReceived(String data);
    }

    public TunnelCallback DataReceived;

    public BaseTunnel() {
        trash_line = new String(new byte[]{(byte) 0xEF, (byte) 0xBF, (byte) 0xBD});
    }

    public abstract void WriteLine(String data);

    public abstract String ReadLine() throws IOException;

    public abstract void Close();
}
