/*
 * Line transport over a Bluetooth RFCOMM socket. The constructor connects to the device and takes
 * its streams, and WriteLine sends text ending in CR LF. ReadLine blocks until a non-empty line
 * arrives, removes trash_line from it, and passes it to DataReceived before returning it.
 */
package com.DralaVia.Engine.Hardware;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import org.apache.commons.lang3.ArrayUtils;

public class BluetoothTunnel extends BaseTunnel {
    private BluetoothSocket CurrentSocket;

    public BluetoothTunnel(BluetoothDevice bd) throws IOException
    {
        CurrentSocket = bd.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        // On a failed connect the socket is closed before the exception is rethrown, so the caller
        // gets no object and no socket stays open.
        try {
            CurrentSocket.connect();
        } catch (IOException e) {
            CurrentSocket.close();
            throw e;
        }
        this.OutputStream = CurrentSocket.getOutputStream();
        this.InputStream = CurrentSocket.getInputStream();
    }

    @Override
    public void WriteLine(String data) {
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
            // With nothing available it sleeps 100 ms between checks, so an interrupt, seen either
            // here or during the sleep, ends the wait as an IOException.
            if(InputStream.available() == 0) {
                if(Thread.interrupted()) throw new IOException();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    throw new IOException();
                }
            }
            else {
                byte _char = (byte) InputStream.read();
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
                    // CR and LF both end a line, so CR LF yields an empty line at the LF, which is
                    // dropped here while reading goes on.
                    buffer = new ArrayList<Byte>();
                }
            }
        }
    }
    @Override
    public void Close() {
        try {
            CurrentSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
