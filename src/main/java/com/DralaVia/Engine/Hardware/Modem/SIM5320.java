/*
 * Drives a modem over a BaseTunnel. Callers queue command lines with SendCommand; a QueueMonitor
 * thread writes them one at a time, and a receive thread reads lines, dispatches them to handlers
 * and releases the monitor through replyEvent. Unsolicited lines such as "+CPIN: READY" or "PB
 * DONE" go through BaseLineHandlers and move Modem1Ready and the ready events. A line whose first
 * word equals currentCommand goes to CommandHandlers. After a SIM switch, OnModemReady waits for
 * Modem1Ready and then queues setup commands and starts periodic service commands, while
 * SwitchMode runs one BaseMode at a time.
 */
package com.DralaVia.Engine.Hardware.Modem;

import android.util.Log;

import com.DralaVia.Engine.AutoResetEvent;
import com.DralaVia.Engine.Hardware.BaseTunnel;
import com.DralaVia.Engine.Hardware.Modem.Handlers.ATCCINFOHandler;
import com.DralaVia.Engine.Hardware.Modem.Handlers.ATCMGLHandler;
import com.DralaVia.Engine.Hardware.Modem.Handlers.ATCNSVSHandler;
import com.DralaVia.Engine.Hardware.Modem.Handlers.ATCSPNHandler;
import com.DralaVia.Engine.Hardware.Modem.Handlers.ATCRUSHandler;
import com.DralaVia.Engine.Hardware.Modem.Handlers.ATCSQHandler;
import com.DralaVia.Engine.Hardware.Modem.Handlers.ATCUSDHandler;
import com.DralaVia.Engine.Hardware.Modem.Handlers.Handler;
import com.DralaVia.Engine.Hardware.Modem.Handlers.MCESCANHandler;
import com.DralaVia.Engine.Hardware.Modem.Handlers.MCSTTUSHandler;
import com.DralaVia.Engine.Hardware.Modem.Modes.BaseMode;
import com.DralaVia.Engine.Hardware.Modem.Modes.CSQScanMode;
import com.DralaVia.Engine.Hardware.Modem.Modes.EasyScanMode;
import com.DralaVia.Engine.Hardware.Modem.Modes.IsolationMode;
import com.DralaVia.Engine.Hardware.Modem.Modes.NeighboursScanMode;
import com.DralaVia.Engine.Hardware.Modem.Modes.NetworkScanMode;
import com.DralaVia.Engine.Settings;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

public class SIM5320 {

    /**
     * Selects which BaseMode SwitchMode builds; IDLE stops the running mode without starting
     * another.
     */
    public enum Modes {
        IDLE,
        ISOLATION,
        NETWORKSCAN,
        CSQSCAN,
        NEIGHBOURSSCAN,
        ESCAN
    }

    /**
     * Receiver for all events; every raise in this class checks for null first, so leaving it
     * unset silences them.
     */
    public SIM5320CallBacksHandler Events;
    public Modes CurrentModeEnum;
    public BaseTunnel CurrentDataTunnel;
    public int SelectedSim;
    /**
     * Set true by "PB DONE" or a SIM failure line; cleared by RestartReceiving, DisableMDM1 and
     * timeout recovery. Helper threads poll it before queueing commands.
     */
    public volatile boolean Modem1Ready = false;
    public Settings.NetworkMode CurrentNetworkMode;
    public BaseMode CurrentMode;
    public String CurrentOPS;
    /**
     * Part of the line in flight before its first "=", e.g. "AT+CUSD=1" gives "AT+CUSD". A read
     * line counts as the reply only when its first word equals this, which matches the modem
     * echoing the command.
     */
    public String currentCommand;

    /**
     * Keyed by command word, run when the echo of the current command arrives; BaseLineHandlers
     * below is keyed by the whole line and checked for every line.
     */
    Map<String, Handler> CommandHandlers;
    Map<String, Handler> BaseLineHandlers;

    CommandsQueue commandsQueue;
    AutoResetEvent replyEvent;
    ServiceCommands serviceCommands;

    /**
     * Read by both loops on other threads, hence volatile.
     */
    volatile boolean IsStopping;
    /**
     * Set by SwitchSimCard and EnableMDM1, consumed once by OnModemReady.
     */
    boolean localModemReadyNeeded = false;

    Thread recvThread;

    /**
     * Polled every 15000 ms once OnModemReady starts them, and only when no pollers exist yet.
     */
    static String[] ServiceCommandsList = {"MC_STTUS"};

    /**
     * The tunnel's DataReceived callback only logs; replies are read through ReadLine in the
     * receive thread instead.
     */
    public SIM5320(BaseTunnel dataTunnel, Settings.NetworkMode defaultMode)
    {
        CurrentDataTunnel = dataTunnel;
        CurrentDataTunnel.DataReceived = new BaseTunnel.TunnelCallback()
        {
            public void DataReceived(String data)
            {
                Log.d("Modem", data);
            }
        };

        BaseLineHandlers = new HashMap<String, Handler>();

        BaseLineHandlers.put("NO CARRIER", new Handler() {
            public void Handle(SIM5320 modem) {
                if (Events != null)
                    Events.CallNoCarrierReceived();
            }
        });

        // A SIM failure still counts as ready, so listeners and the queued setup run with "NO SIM"
        // as the operator. Modem1Ready is set after OnModemReady, but the threads it starts poll
        // for it, so they still see it.
        BaseLineHandlers.put("+CME ERROR: SIM failure", new Handler() {
            public void Handle(SIM5320 modem) {
                CurrentOPS = "NO SIM";
                if (Events != null)
                    Events.SIMOperatorDetected("NO SIM");
                OnModemReady();
                Modem1Ready = true;
            }
        });

        BaseLineHandlers.put("+CPIN: READY", new Handler() {
            public void Handle(SIM5320 modem) {
                OnModemReady();
            }
        });

        // This line is what releases the threads waiting on Modem1Ready.
        BaseLineHandlers.put("PB DONE", new Handler() {
            public void Handle(SIM5320 modem) throws IOException {
                Modem1Ready = true;
            }
        });

        CommandHandlers = new HashMap<String, Handler>();
        CommandHandlers.put("MC_STTUS", new MCSTTUSHandler());
        CommandHandlers.put("AT+CSPN?", new ATCSPNHandler());
        CommandHandlers.put("AT+CUSD", new ATCUSDHandler());
        CommandHandlers.put("AT+CMGL", new ATCMGLHandler());
        CommandHandlers.put("AT+CSQ", new ATCSQHandler());
        CommandHandlers.put("MC_ESCAN", new MCESCANHandler());
        CommandHandlers.put("AT+CCINFO", new ATCCINFOHandler());
        CommandHandlers.put("AT+CRUS", new ATCRUSHandler());
        // The query and set forms share one handler class.
        CommandHandlers.put("AT+CNSVSQ", new ATCNSVSHandler());
        CommandHandlers.put("AT+CNSVS", new ATCNSVSHandler());

        recvThread = new Thread(new Runnable()
        {
            public void run() {
                ReceiveThread();
            }
        });
        recvThread.start();

        serviceCommands = new ServiceCommands(this);

        replyEvent = new AutoResetEvent(false);
        commandsQueue = new CommandsQueue();
        // QueueMonitor loops until Disconnect sets IsStopping, or until interrupted.
        new Thread(new Runnable()
        {
            public void run()
            {
                try {
                    QueueMonitor();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();

        CurrentNetworkMode = defaultMode;
    }

    /**
     * Sleeps one second, then queues the SIM selection and four setup commands with the default
     * 15000 ms timeout. Because SwitchSimCard sets localModemReadyNeeded, the next "+CPIN: READY"
     * runs the full setup.
     */
    public void TurnOn(int defaultSim)
    {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        SwitchSimCard(defaultSim, false);
        SendCommand("MC_FREQ=0", -1);
        SendCommand("MC_TXAV=0", -1);
        SendCommand("MC_RXAV=0", -1);
        SendCommand("MC_M1PW=1", -1);
    }

    /**
     * Sends one queued command, then blocks until the receive thread sets replyEvent or the
     * timeout passes, so at most one command awaits a reply.
     */
    private void QueueMonitor() throws InterruptedException {
        while (!IsStopping) {
            if (commandsQueue.size() > 0) {
                // Gives at least 200 ms between the previous reply and the next write.
                Thread.sleep(200);
                Command command = commandsQueue.Dequeue();
                if ((command != null) && (command.CommandLine != null)) {
                    // Limit 2 keeps only the first "=" split, so arguments containing "=" stay
                    // whole in w[1].
                    String[] w = command.CommandLine.split("=", 2);
                    currentCommand = w[0];
                    // Reset before writing, so a set left by an earlier reply or by ResetQueue
                    // cannot end this wait at once, and a quick reply is not cleared.
                    replyEvent.reset();
                    CurrentDataTunnel.WriteLine(command.CommandLine);

                    Log.d("Modem", "Writing " + command.CommandLine);

                    // Returns false when Timeout ms pass without a set.
                    boolean result = replyEvent.waitOne(command.Timeout);
                    if (!result && Events != null)
                    {
                        // A stuck scan command means the modem hung: restart it on the same SIM
                        if ((command.CommandLine.equals("AT+CNSVSQ")) && ((CurrentModeEnum == Modes.NETWORKSCAN) || (CurrentModeEnum == Modes.ISOLATION))) {
                            Modem1Ready = false;
                            // Drops pending commands, replaces the receive thread, then resends
                            // the SIM selection past the queue.
                            ResetQueue();
                            Thread.sleep(1000);
                            RestartReceiving();
                            SwitchSimCard(SelectedSim, true);
                            Thread.sleep(1000);
                        }

                        // Raised for every timeout, including those that just triggered the
                        // restart above.
                        Events.ErrorArrived("Command " + command.CommandLine + " timeout reached");
                        Log.d("Modem", "Command " + command.CommandLine + " timeout reached");
                    }

                } else {
                    Log.d("Modem", "Empty command detected");
                }
            }
            else
                Thread.sleep(500);

        }
    }

    /**
     * Runs until IsStopping. An IOException from the tunnel or a handler ends this thread; any
     * other error in handling a line is logged and the loop goes on.
     */
    private void ReceiveThread() {

        try {
            while (!IsStopping) {
                String line = CurrentDataTunnel.ReadLine();
                if (line != "") try {

                    // Whole-line handlers run first, and the line still falls through to the
                    // checks below.
                    Handler handler = BaseLineHandlers.get(line);
                    if (handler != null) {
                        handler.Handle(this);
                    }

                    // Splits on the first "=" or run of spaces: "+CUSD: 2" gives cmd "+CUSD:" and
                    // w[1] "2".
                    String[] w = line.split("=|\\s+", 2);
                    String cmd = w[0];

                    if (cmd.equals("+CUSD:"))
                    {
                        // For example, +CUSD: 0,"00480069",15 yields "00480069", which decodes to
                        // "Hi".
                        // A reply with only a status, such as +CUSD: 2 for a closed session, has
                        // no text.
                        String[] fields = w[1].split(",");
                        if (fields.length > 1) {
                            String bytes_line = fields[1].replace("\"", "");
                            String decoded = BigEndianDecode(bytes_line);
                            if (Events != null)
                                Events.USSDResponseArrived(decoded);
                        }
                    }
                    else if (cmd.equals(currentCommand)) {
                        Handler commandHandler = CommandHandlers.get(cmd);
                        if (commandHandler != null) {
                            try {
                                commandHandler.Handle(this);
                            } catch (IOException e) {
                                Log.d("Modem", "Receiving aborted");
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.d("Modem", "Error in handling " + cmd);
                            }
                        }
                        // Set only after the handler returns, so QueueMonitor cannot write the
                        // next command while a handler still runs; set even without a handler, so
                        // such commands end their wait on the echo.
                        replyEvent.set();
                    }
                } catch (RuntimeException e) {
                    Log.d("Modem", "Error in handling " + line, e);
                }
            }
        }
        catch (Exception e)
        {
            Log.d("Modem", "Receive crashed");
        }
    }

    /**
     * Takes hex pairs in order, e.g. "0041" gives bytes 0x00 and 0x41, decoded as UTF-16BE to "A".
     * A pair that fails to parse is logged and skipped, so later bytes shift. Returns null only if
     * the charset is unsupported.
     */
    public String BigEndianDecode(String bytes_line)
    {
        ArrayList<Byte> bytes = new ArrayList<>();
        for(int i =0; i< bytes_line.length(); i+=2)
        {

            String substr = bytes_line.substring(i, i+2);
            try {
                bytes.add((byte) Integer.parseInt(substr, 16));
            }catch (Exception e)
            {
                Log.d("Modem", "Bad data: " + substr);
            }

        }
        String s = null;
        try {
            s = new String(ArrayUtils.toPrimitive(bytes.toArray(new Byte[bytes.size()])), "UTF-16BE");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * ModemReady is always raised. The setup below runs once after each SwitchSimCard or
     * EnableMDM1, because those set localModemReadyNeeded.
     */
    private void OnModemReady()
    {
        if (Events != null) Events.ModemReady();
        if (localModemReadyNeeded) {
            localModemReadyNeeded = false;
            new Thread(new Runnable() {
                public void run() {

                    while (!Modem1Ready) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Waiting runs on its own thread because OnModemReady is called from the
                    // receive thread, which must keep reading to see "PB DONE".
                    SendCommand("AT+CSPN?", -1);
                }
            }).start();

            // SwitchNetworkMode waits for Modem1Ready on its own thread, so this returns at once.
            SwitchNetworkMode(CurrentNetworkMode);
            SendCommand("AT+CMGF=1", -1);
            SendCommand("AT+CVHU=0", -1);

            // Keeps later ready events from starting a second set of pollers.
            if (serviceCommands.size() == 0) {
                for (String cmd : ServiceCommandsList) {
                    serviceCommands.Add(cmd, 15000);
                }
            }
        }
    }

    private void OnModemBusy()
    {
        if (Events != null) Events.ModemBusy();
    }

    /**
     * Gives 8 for GSMAUTO, RU_GSMAUTO, PCS1900, DCS1800, WCDMA2100 and WCDMA900, and 7 for every
     * other mode such as WCDMAAUTO or GSM850. CurrentNetworkMode must not be null, since a switch
     * on a null enum throws.
     */
    public float getDBMCorrection()
    {
        float correction = 7f;
        switch (CurrentNetworkMode)
        {
            case GSMAUTO:
            case RU_GSMAUTO:
            case PCS1900:
            case DCS1800:
                correction = 8f; break;
            case WCDMA2100: correction = 8f; break;
            case WCDMA900: correction = 8f; break;
        }
        return correction;
    }

    public void SendCommand(String line)
    {
        SendCommand(line, -1);
    }

    /**
     * A negative timeout means the 15000 ms default.
     */
    public void SendCommand(String line, int timeout)
    {
        if (timeout < 0) timeout = 15000;

        // Skip commands that are already waiting in the queue
        for (Command c : commandsQueue) {
            // Only commands still queued are compared; the one already written is not, so a poll
            // can queue a copy of the line in flight.
            if (line == null ? c.CommandLine == null : line.equals(c.CommandLine))
                return;
        }
        commandsQueue.Enqueue(line, timeout);
        if (line.equals("AT+CNBP=0xFFFFFFFF7FFFFFFF")) {
            Log.d("Modem", "Enqueued " + line);
        }
    }

    /**
     * Writes at once, skipping the queue and the reply wait; currentCommand is unchanged, so this
     * line's echo releases nothing.
     */
    public void SendCommandWithoutQueue(String line)
    {
        CurrentDataTunnel.WriteLine(line);
    }

    /**
     * Starts a new receive thread running the same loop after interrupting the old one; setting
     * replyEvent ends any wait still in progress.
     */
    public void RestartReceiving() {
        Modem1Ready = false;
        recvThread.interrupt();
        recvThread = new Thread(new Runnable()
        {
            public void run()
            {
                ReceiveThread();
            }
        });
        recvThread.start();
        replyEvent.set();
    }

    /**
     * The set ends only the wait in flight; QueueMonitor resets the event before each later write.
     */
    public void ResetQueue() {
        commandsQueue.clear();
        replyEvent.set();
    }

    /**
     * Queues SIM selection for SelectedSim and power on; the flag makes the next ready event run
     * the setup again.
     */
    public void EnableMDM1()
    {
        SendCommand("MC_SIMK=" + SelectedSim, -1);
        SendCommand("MC_M1PW=1", -1);
        localModemReadyNeeded = true;
    }

    /**
     * The power-off line goes out ahead of anything queued, then pending commands are dropped.
     */
    public void DisableMDM1()
    {
        Modem1Ready = false;
        SendCommandWithoutQueue("MC_M1PW=0");
        ResetQueue();
    }

    /**
     * With force the selection is written at once and no busy event is raised; otherwise it is
     * queued behind pending commands.
     */
    public void SwitchSimCard(int selectedSim, boolean force)
    {
        SelectedSim = selectedSim;
        localModemReadyNeeded = true;
        if (!force) {
            OnModemBusy();
            SendCommand("MC_SIMK=" + selectedSim, -1);
        }
        else
            SendCommandWithoutQueue("MC_SIMK=" + selectedSim);
    }

    public void SwitchMode(Modes mode)
    {
        // Set before stopping the old mode, so QueueMonitor's timeout check already sees the new
        // mode.
        CurrentModeEnum = mode;
        if ((mode != Modes.IDLE) && (CurrentMode != null)) {
            StopAnyMode();
        }

        switch (mode)
        {
            // IDLE only stops; the old object stays in CurrentMode until its Stopped callback
            // clears it.
            case IDLE: if (CurrentMode != null) StopAnyMode(); break;
            case ISOLATION: CurrentMode = new IsolationMode(this); break;
            case NETWORKSCAN: CurrentMode = new NetworkScanMode(this); break;
            case CSQSCAN: CurrentMode = new CSQScanMode(this); break;
            case NEIGHBOURSSCAN: CurrentMode = new NeighboursScanMode(this); break;
            case ESCAN: CurrentMode = new EasyScanMode(this);
        }

        if (mode != Modes.IDLE) {
            // ESCAN gets no StateCallback, so when it ends no ModemReady is raised and CurrentMode
            // is not cleared.
            if (mode != Modes.ESCAN)
            {
                CurrentMode.StateCallback = new BaseMode.ModeEventHandler() {
                    public void Stopped() {
                        OnModemReady();
                        CurrentMode = null;
                    }

                    public void Stopping() {
                        OnModemBusy();
                    }
                };
            }
            CurrentMode.Run();
        }
    }

    private void StopAnyMode()
    {
        // IsolationMode and NetworkScanMode get ForceStop, all others Stop; callers ensure
        // CurrentMode is not null.
        if (CurrentMode instanceof IsolationMode)
            CurrentMode.ForceStop();
            else if (CurrentMode instanceof NetworkScanMode)
            CurrentMode.ForceStop();
        else
            CurrentMode.Stop();
    }

    /**
     * Each case queues the same wide AT+CNBP mask, then AT+CNMP, then the narrow mask, on a thread
     * that first waits for Modem1Ready. Because SendCommand drops duplicates, the wide mask is
     * skipped if an earlier switch still has it queued. Modes not listed queue nothing.
     */
    public void SwitchNetworkMode(Settings.NetworkMode mode)
    {
        Thread bandSwitch = new Thread(new Runnable()
        {
            public void run()
            {
                while (!Modem1Ready)
                {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                switch (mode) {
                    case GSM850:
                        SendCommand("AT+CNBP=0xFFFFFFFF7FFFFFFF", -1);
                        SendCommand("AT+CNMP=13", -1);
                        SendCommand("AT+CNBP=0x0000000000080000", -1);
                        break;
                    case EGSM900:
                        SendCommand("AT+CNBP=0xFFFFFFFF7FFFFFFF", -1);
                        SendCommand("AT+CNMP=13", -1);
                        SendCommand("AT+CNBP=0x0000000000000100", -1);
                        break;
                    case GSMAUTO:
                        SendCommand("AT+CNBP=0xFFFFFFFF7FFFFFFF", -1);
                        SendCommand("AT+CNMP=13", -1);
                        SendCommand("AT+CNBP=0x0000000000280000", -1);
                        break;
                    case RU_GSMAUTO:
                        SendCommand("AT+CNBP=0xFFFFFFFF7FFFFFFF", -1);
                        SendCommand("AT+CNMP=13", -1);
                        SendCommand("AT+CNBP=0x0000000000000180", -1);
                        break;
                    case PCS1900:
                        SendCommand("AT+CNBP=0xFFFFFFFF7FFFFFFF", -1);
                        SendCommand("AT+CNMP=13", -1);
                        SendCommand("AT+CNBP=0x0000000000200000", -1);
                        break;
                    case DCS1800:
                        SendCommand("AT+CNBP=0xFFFFFFFF7FFFFFFF", -1);
                        SendCommand("AT+CNMP=13", -1);
                        SendCommand("AT+CNBP=0x0000000000000080", -1);
                        break;
                    case WCDMA2100:
                        SendCommand("AT+CNBP=0xFFFFFFFF7FFFFFFF", -1);
                        SendCommand("AT+CNMP=14", -1);
                        SendCommand("AT+CNBP=0x0000000000400000", -1);
                        break;
                    case WCDMA900:
                        SendCommand("AT+CNBP=0xFFFFFFFF7FFFFFFF", -1);
                        SendCommand("AT+CNMP=14", -1);
                        SendCommand("AT+CNBP=0x0002000000000000", -1);
                        break;
                    case WCDMAAUTO:
                        SendCommand("AT+CNBP=0xFFFFFFFF7FFFFFFF", -1);
                        SendCommand("AT+CNMP=14", -1);
                        SendCommand("AT+CNBP=0x0002000000400000", -1);
                        break;
                }
            }
        });
        bandSwitch.start();

        // Updated before the commands are sent, so getDBMCorrection reflects the new mode at once.
        CurrentNetworkMode = mode;
    }

    /**
     * Stops the pollers and closes the tunnel; the receive loop and QueueMonitor end on their next
     * IsStopping check.
     */
    public void Disconnect()
    {
        IsStopping = true;
        // Stop only sets each poller's flag; its thread ends after its current sleep.
        for (ServiceCommand cmd : serviceCommands) cmd.Stop();
        serviceCommands.clear();
        CurrentDataTunnel.Close();
    }
}
