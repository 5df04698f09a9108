package com.DralaVia.Engine.Hardware;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.apache.commons.lang3.ArrayUtils;

public class WiFiTunnel extends BaseTunnel {
    private String ipAddr;
    private Socket CurrentSocket;
    /**
     * These hide BaseTunnel's streams; connect() fills only these, so the inherited fields stay
     * null.
     */
    private OutputStream OutputStream;
    private InputStream InputStream;

    public WiFiTunnel() throws IOException
    {

    }

    /**
     * Must be called before connect(), because the constructor sets nothing.
     */
    public void setIPAddr(String addr) {
        this.ipAddr = addr;
    }

    int failReconnectCounter = 0;

    public void connect() throws IOException {
        // Each call opens a fresh socket, and the connect waits at most 4000 ms.
        CurrentSocket = new Socket();
        CurrentSocket.connect(new InetSocketAddress(ipAddr, 8899), 4000);
        // A read with nothing to read waits at most 100 ms, so ReadLine can look for an interrupt.
        CurrentSocket.setSoTimeout(100);
        this.OutputStream = CurrentSocket.getOutputStream();
        this.InputStream = CurrentSocket.getInputStream();
    }

    @Override
    public void WriteLine(String data) {
        // Needs connect() first, since OutputStream is null before it; write errors are printed
        // only.
        byte[] buffer = (data + "\r\n").getBytes();
        try {
            OutputStream.write(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String ReadLine() throws IOException {
        ArrayList<Byte> buffer = new ArrayList<Byte>();
        while(true){
            // Waits up to 100 ms at a time so an interrupt ends the wait as an IOException, and
            // the end of the stream, when the box closes the connection, ends it as well.
            if(Thread.interrupted()) throw new IOException();
            int read;
            try {
                read = InputStream.read();
            } catch (SocketTimeoutException ex) {
                continue;
            }
            if(read < 0) throw new EOFException("Connection closed");
            else {
                byte _char = (byte) read;
                // CR or LF ends a line; empty lines are skipped, and a line of only the stripped
                // sequence comes back empty.
                if(_char != '\n' && _char != '\r') {
                    buffer.add(_char);
                }
                else {
                    String result = new String(ArrayUtils.toPrimitive(buffer.toArray(new Byte[buffer.size()])));
                    if(result != null && !result.isEmpty()) {
                        //Clear trash line
                        result = result.replace(trash_line, "");
                        if(DataReceived != null) DataReceived.DataReceived(result);
                        return result;
                    }
                    buffer = new ArrayList<Byte>();
                }
            }
        }
    }

    @Override
    public void Close() {
        try {
            // CurrentSocket stays null until connect() runs.
            CurrentSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
