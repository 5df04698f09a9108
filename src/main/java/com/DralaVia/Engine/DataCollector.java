/*
 * Writes a text log of scan results to a new, time-named file in a cellmeter folder on external
 * storage. The constructor opens the file and writes the start time. Each Save method passes a
 * list and a prefix to SaveBase, which turns the list into JSON on a new thread and appends one
 * timestamped line. Close ends the log. Both creating and closing the log ask the media scanner to
 * index the folder and the file.
 */
package com.DralaVia.Engine;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Log;

import com.DralaVia.Engine.Hardware.Modem.Channel;
import com.DralaVia.Engine.Hardware.Modem.EScanData;
import com.DralaVia.Engine.Hardware.Modem.GSMNeighbour;
import com.DralaVia.Engine.Hardware.Modem.WCDMASet;
import com.DralaVia.Main;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class DataCollector {
    /**
     * Shared by every writer thread and by Close; null when the file could not be opened.
     */
    FileWriter fw;
    File currentFile, appdir;
    Context context;

    public DataCollector(Context context) {
        this.context = context;
        // These checks are only logged; their results do not change what the constructor does.
        Log.d("Modem", "DAta can write??--->" + Environment.getExternalStorageDirectory().canWrite());
        Log.d("Modem", "DAta can read??--->" + Environment.getExternalStorageDirectory().canRead());

        File curDir = Environment.getExternalStorageDirectory();
        curDir.listFiles();
        // The folder and its parents are created when absent; if that fails, opening the writer
        // below throws, the exception is printed and fw stays null.
        appdir = new File(curDir.toString() + "/cellmeter/");
        if (!appdir.exists()) {
            appdir.mkdirs();
        }
        Date dt = new Date();
        // These deprecated Date getters return the day of the month, month counted from 0 and
        // years since 1900, without zero padding. For example, hour 9 and minute 5 give "9_5".
        currentFile = new File(appdir, dt.getDate() + "_" + dt.getMonth() + "_" + dt.getYear() + " " + dt.getHours() + "_" + dt.getMinutes() + ".txt");
        try {
            fw = new FileWriter(currentFile);
            // The first line is the default text form of the Date, ended with CRLF like every
            // record line.
            fw.write(dt.toString() + "\r\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
        RunMediaScanner(context);
    }

    /**
     * Registers both the folder and the log file with the Android media store so other apps can
     * find them.
     */
    private void RunMediaScanner(Context context) {
        MediaScannerConnection.scanFile(context, new String[]{appdir.getPath()}, null, null);
        MediaScannerConnection.scanFile(context, new String[]{currentFile.getPath()}, null, null);
    }

    public void Close() {
        // fw stays null when the file could not be created; there is then nothing to close.
        if (fw == null) return;
        try {
            fw.close();
            // Scanning again after closing lets the index pick up the finished file.
            RunMediaScanner(context);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns at once, and each call starts its own thread for the JSON conversion and the write.
     * A record looks like "#ESCAN(EGSM900) 14:3:7 [...]", with hours, minutes and seconds not zero
     * padded.
     */
    private void SaveBase(final String prefix, final Object src) {
        Thread t1 = new Thread(new Runnable() {
            public void run() {
                // Without a file, as when storage is not writable, the record is dropped.
                if (fw == null) return;
                Gson gs = new Gson();
                String str = gs.toJson(src);
                Date dt = new Date();
                try {
                    fw.write(prefix + " " + dt.getHours() + ":" + dt.getMinutes() + ":" + dt.getSeconds() + " " + str + "\r\n");
                    // Flushing after each record puts it on disk even if Close is never called.
                    fw.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        t1.start();
    }

    public void SaveScanBand(ArrayList<Channel> src) {
        // Settings.Current must already be loaded; the mode enum prints as its constant name, as
        // in "#SCANBAND(DCS1800)".
        SaveBase("#SCANBAND(" + Settings.Current.Mode + ")", src);
    }


    public void SaveEScan(ArrayList<EScanData> src) {
        SaveBase("#ESCAN(" + Settings.Current.Mode + ")", src);
    }

    public void SaveScanGSMNeighbours(ArrayList<GSMNeighbour> src) {
        // The prefix carries the current modem's CurrentOPS value as text.
        SaveBase("#GSMNEIGHBOURS(" + Main.CurrentModem.CurrentOPS + ")", src);
    }

    public void SaveScanWCDMANeighbours(ArrayList<WCDMASet> src) {
        SaveBase("#WCDMANEIGHBOURS(" + Main.CurrentModem.CurrentOPS + ")", src);
    }

    /**
     * Holds a shared instance for other classes; this class never assigns it.
     */
    public static DataCollector Instance;
}
