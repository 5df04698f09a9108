/*
 * Measures isolation by sending a test signal on a free channel and reading its level back with
 * AT+CNSVSQ scans. Run sets up the band and fills BandChannels. It then takes two full scans,
 * calls FindFreeChannel and keeps scanning: full scans while FINDING_CHANNEL, and the three
 * channels around currentChannel while MEASUREMENT. ScanDataArrived uses each result in one of two
 * ways. It collects scans for the channel search, or it turns a level into an isolation value and
 * steps the TX and RX attenuators by 10 between 0 and 30. After every ten measurements the signal
 * goes off for one check scan, and a busy channel sends the mode back to searching.
 */
package com.DralaVia.Engine.Hardware.Modem.Modes;

import android.util.Log;

import com.DralaVia.Engine.Hardware.Modem.Channel;
import com.DralaVia.Engine.Hardware.Modem.NetworkData;
import com.DralaVia.Engine.Hardware.Modem.SIM5320;
import com.DralaVia.Engine.Settings;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class IsolationMode extends BaseMode{
    /**
     * Channels whose averaged level and both neighbours' levels read -110. FindFreeChannel appends
     * to this list, and a failed check replaces it with an empty one.
     */
    ArrayList<Channel> FreeChannels;
    /**
     * One list of carriers per full scan taken in FINDING_CHANNEL. A new search starts with a new
     * empty list.
     */
    ArrayList<ArrayList<Channel>> ReceivedChannels;

    /**
     * ARFCN of the chosen channel as a number. A value of 60 makes the MEASUREMENT scan
     * AT+CNSVSQ=59,61.
     */
    int currentChannel;

    /**
     * Holds the value last sent to the attenuator, kept in steps of 10 from 0 to 30. It is not
     * read back from the hardware.
     */
    int txAttenuation = 0;
    int rxAttenuation = 0;
    /**
     * RX attenuation saved when a check begins, and sent again when the check finds the channel
     * free.
     */
    int lastRxAttenuation = 0;

    /**
     * Counts ScanDataArrived calls. It runs up to 10 measurement replies before a check. While
     * waiting for a new search it runs from 1 to 4.
     */
    int checkTimeCounter = 0;
    /**
     * True while the signal is off for a check scan, and while scans are collected before the next
     * search.
     */
    boolean checkTime = false;

    /**
     * Last value sent with MC_FREQ. It is "0" while the signal is off.
     */
    String freq;
    /**
     * Text of the chosen frequency, kept so the signal can be switched on again after a check.
     */
    String s_freeFreq;



    public IsolationMode(SIM5320 modem)
    {
        super(modem);
    }
    /**
     * All channels of the band in the order they were added. FindFreeChannel treats list order as
     * adjacency, so for EGSM900 channels 1024 and 1 count as neighbours.
     */
    ArrayList<Channel> BandChannels = new ArrayList<>();

    Mode currentMode = Mode.FINDING_CHANNEL;

    @Override
    public void Run() {
        super.Run();


        new Thread(new Runnable() {
            @Override
            public void run() {
                // WCDMA900 runs as EGSM900 below, so the stop switches the band back.
                final Settings.NetworkMode startMode = CurrentModem.CurrentNetworkMode;
                try {
                    // Waits without a limit for modem 1. IsCanceled is first looked at in the main
                    // loop, after the two opening scans.
                    while (!CurrentModem.Modem1Ready)
                        Thread.sleep(1000);

                    CurrentModem.SendCommand("MC_SIMOF");
                    Thread.sleep(3000);

                    switch (CurrentModem.CurrentNetworkMode) {
                        // Sets the band with AT+CNBP and AT+CNMP, resets modem 1 and waits 10 s.
                        // It then uses channels 512 to 810, and FindFreeChannel applies the same
                        // formula as for PCS1900.
                        case WCDMA2100:

                            CurrentModem.SendCommand("AT+CNBP=0xFFFFFFFF7FFFFFFF");
                            CurrentModem.SendCommand("AT+CNMP=13");
                            CurrentModem.SendCommand("AT+CNBP=0x0000000000200000");
                            CurrentModem.SendCommand("MC_M1RST");

                            AddChannelsWithRange(512, 811);

                            Thread.sleep(10000);
                            break;

                        case WCDMA900:

                            CurrentModem.SwitchNetworkMode(Settings.NetworkMode.EGSM900);

                            AddChannelsWithRange(975, 1025);
                            AddChannelsWithRange(1, 125);
                            break;

                        case DCS1800:

                            AddChannelsWithRange(512, 886);
                            break;

                        case EGSM900:

                            AddChannelsWithRange(975, 1025);
                            AddChannelsWithRange(1, 125);
                            break;

                        case GSM850:

                            AddChannelsWithRange(128, 251);
                            break;

                        case PCS1900:

                            AddChannelsWithRange(512, 811);
                            break;
                    }

                    // Both lists must exist before any scan starts, because ScanDataArrived
                    // appends each full scan to ReceivedChannels while searching.
                    ReceivedChannels = new ArrayList<>();
                    FreeChannels = new ArrayList<>();

                    // Two full scans, each given up to 60 s, provide data to average before the
                    // first search.
                    for (int i = 0; i < 2; i++)
                    {
                        CurrentModem.SendCommand("AT+CNSVSQ", 60000);
                        dataEvent.reset();
                        dataEvent.waitOne(60000);
                    }

                    // If this first search finds a channel, measuring starts at once and no
                    // FreeChannelFound event is raised. Otherwise ScanDataArrived repeats the
                    // search later.
                    FindFreeChannel();

                    // currentMode is read again on each pass, so a mode change made by
                    // ScanDataArrived changes the next command that is sent.
                    while (! IsCanceled) {
                        if (CurrentModem.Modem1Ready) {
                            if (currentMode == Mode.MEASUREMENT) {
                                CurrentModem.SendCommand("AT+CNSVSQ="
                                        + (currentChannel - 1) +','
                                        + (currentChannel + 1), 60000);
                            }
                            else if (currentMode == Mode.FINDING_CHANNEL)
                            {
                                CurrentModem.SendCommand("AT+CNSVSQ", 60000);
                            }
                            dataEvent.reset();
                            dataEvent.waitOne(61000);
                        }
                        else Thread.sleep(1000);
                    }
                }
                catch (Exception ex) {
                    // Any exception, including an interrupt, ends the loop here and falls through
                    // to the cleanup below.
                    Log.d("Modem", "Isolation stopped by " + ex);
                }

                // Applies the stored network mode again to undo the band limit set by AT+CNBP
                // at start, and the switch to EGSM900 made for WCDMA900.
                if (CurrentModem.CurrentNetworkMode == Settings.NetworkMode.WCDMA2100) {
                    CurrentModem.SwitchNetworkMode(CurrentModem.CurrentNetworkMode);
                } else if (startMode == Settings.NetworkMode.WCDMA900) {
                    CurrentModem.SwitchNetworkMode(startMode);
                }

                // Turns the test signal off and clears both attenuators before reporting the
                // stop, also when the worker ended on an error.
                setTXFreq("0");
                setTXAttValue(0);
                setRXAttValue(0);

                OnStopped();


            }
        }).start();
    }

    /**
     * Averages each band channel over its starting value and every scan that heard it. It then
     * picks the middle one of all channels that read -110 together with both neighbours. For
     * example, a channel heard once at -81 gives (-110 - 81) / 2 = -95.5, which the cast cuts to
     * -95. With no such channel the search stays on, and runs again after three more full scans.
     */
    private void FindFreeChannel()
    {
        for (Channel ch: BandChannels) {
            // Each search starts again from -110, so a channel heard busy once can be free later.
            double avr_dBm = -110;
            int count = 1;
            // Only the first match in each scan is counted, so a channel listed twice in one scan
            // adds one reading.
            for (ArrayList<Channel> recData: ReceivedChannels) {
                for (Channel recCh: recData) {
                    if (recCh.arfcn.equals(ch.arfcn)) {
                        avr_dBm += recCh.dBm;
                        count++;
                        break;
                    }
                }
            }

            // The cast truncates toward zero. One reading of -111 gives (-110 - 111) / 2 = -110.5,
            // which is stored as -110, so the channel still counts as free.
            ch.dBm = (int) (avr_dBm / count);
        }

        // The first and last channels in the list are never chosen, because each needs a neighbour
        // on both sides.
        for (int i = 1; i < BandChannels.size() - 1; i++) {
            if (BandChannels.get(i-1).dBm == -110
                    && BandChannels.get(i).dBm == -110
                    && BandChannels.get(i+1).dBm == -110) {
                FreeChannels.add(BandChannels.get(i));
            }
        }

        // The counter starts at 1 so that ScanDataArrived reaches 4 after three new scans.
        if (FreeChannels.isEmpty()) {
            ReceivedChannels = new ArrayList<>();
            checkTime = true;
            checkTimeCounter = 1;
            return;
        }

        // Both attenuators start at their maximum of 30 for the first measurement.
        setTXAttValue(30);
        setRXAttValue(30);

        currentMode = Mode.MEASUREMENT;

        // Takes the middle of the free list. With 5 free channels this is index 2.
        Channel freeChannel = FreeChannels.get(FreeChannels.size()/2);

        double freeFreq = 0;

        // For EGSM900, channel 10 gives 890.0 + 0.2 * 10 + 45 = 937.0, and channel 1000 gives
        // 890.0 + 0.2 * (1000 - 1024) + 45 = 930.2. A mode that is not listed leaves freeFreq at
        // 0.
        if (CurrentModem.CurrentNetworkMode == Settings.NetworkMode.WCDMA2100) {
            freeFreq = 1850.2 + (0.2 * ((Integer.valueOf(freeChannel.arfcn))- 512)) + 80;
        } else if (CurrentModem.CurrentNetworkMode == Settings.NetworkMode.DCS1800) {
                freeFreq = 1710.2 + (0.2 * ((Integer.valueOf(freeChannel.arfcn))- 512)) + 95;
        } else if (CurrentModem.CurrentNetworkMode == Settings.NetworkMode.EGSM900) {
            if (Integer.valueOf(freeChannel.arfcn)>=975 && Integer.valueOf(freeChannel.arfcn)<=1024){
                freeFreq = 890.0 + (0.2 * (Integer.valueOf(freeChannel.arfcn)- 1024)) + 45;
            }
            else{
                freeFreq = 890.0 + (0.2 * (Integer.valueOf(freeChannel.arfcn))) + 45;
            }

        } else if (CurrentModem.CurrentNetworkMode == Settings.NetworkMode.GSM850) {
            freeFreq = 824.2 + (0.2 * ((Integer.valueOf(freeChannel.arfcn))- 128)) + 45;
        } else if (CurrentModem.CurrentNetworkMode == Settings.NetworkMode.PCS1900) {
            freeFreq = 1850.2 + (0.2 * ((Integer.valueOf(freeChannel.arfcn))- 512)) + 80;
        }

         DecimalFormat df = new DecimalFormat("0.0");
         // A locale with a decimal comma gives "947,0", which is sent as "947.0".
         s_freeFreq = df.format(freeFreq).replace(",", ".");
        // Appends the digit 5 to the one-decimal text, so 937.0 is sent as MC_FREQ=937.05.
        s_freeFreq += "5";

        setTXFreq(s_freeFreq);
        currentChannel = Integer.valueOf(freeChannel.arfcn);
    }

    /**
     * Adds the channels from startCh up to endCh - 1, each at -110. For example, (975, 1025) adds
     * 975 to 1024, and (512, 811) adds 299 channels.
     */
    private void AddChannelsWithRange(int startCh, int endCh)
    {
        for (int i = startCh; i < endCh; i++) {
            Channel channel = new Channel();
            channel.arfcn = String.valueOf(i);
            channel.dBm = -110;
            BandChannels.add(channel);
        }
    }

    private int getTXAttValue() {
        return txAttenuation;
    }

    /**
     * Each setter sends its command first and then updates the cache. The getters return that
     * cache, which is what the isolation formula uses.
     */
    private void setTXAttValue(int value) {
        CurrentModem.SendCommand("MC_TXAV=" + value);
        txAttenuation = value;

    }

    private int getRXAttValue() {
        return rxAttenuation;
    }

    private void setRXAttValue(int value) {
        CurrentModem.SendCommand("MC_RXAV=" + value);
        rxAttenuation = value;
    }

    private String getTXFreq() {
        return freq;
    }

    private void setTXFreq(String value) {
        CurrentModem.SendCommand("MC_FREQ=" + value);
        freq = value;
    }

    /**
     * Handles one scan result according to currentMode. It must only be called after Run has
     * created ReceivedChannels.
     */
    public void ScanDataArrived(NetworkData data) {

        switch (currentMode) {
            case FINDING_CHANNEL:
                // BCCH and non-BCCH carriers go into one list per scan, and a null part is
                // skipped.
                ArrayList<Channel> channels = new ArrayList<>();
                if (data.BCCHCarrier != null)
                    channels.addAll(data.BCCHCarrier);

                if (data.NONBCCHCarrier != null)
                    channels.addAll(data.NONBCCHCarrier);

                ReceivedChannels.add(channels);

                if (checkTime) {
                    checkTimeCounter++;

                    if (checkTimeCounter == 4) {
                        Log.d("Modem", "Check time finished! Locating free channel!");

                        FindFreeChannel();
                        // Still nothing free. FindFreeChannel has set the counter back to 1, so
                        // the wait for three scans starts again.
                        if (FreeChannels.isEmpty()) break;

                        // FindFreeChannel has already switched the mode. Clearing the counter and
                        // the flag here starts a fresh measuring period of 10 replies, and the
                        // event reports the channel as found.
                        currentMode = Mode.MEASUREMENT;
                        checkTimeCounter = 0;
                        checkTime = false;

                        if (CurrentModem.Events != null)
                            CurrentModem.Events.FreeChannelFound(1);
                    }
                }

                break;

            case MEASUREMENT:
                int mesLevel = -110;

                int TXLevel = 0;
                int modemLevel = 0;

                switch (CurrentModem.CurrentNetworkMode) {
                    case WCDMA2100:
                    case DCS1800:
                    case PCS1900:
                        // TXLevel is 11 for the higher bands and 13 for the 900 and 850 bands. Any
                        // other mode keeps 0.
                        TXLevel = 11;
                        break;

                    case WCDMA900:
                    case EGSM900:
                    case GSM850:
                        TXLevel = 13;
                        break;

                }

                if (! checkTime) {
                    if (data.NONBCCHCarrier != null && data.NONBCCHCarrier.size() > 0) {

                        // The first non-BCCH carrier is taken as the level of the test signal.
                        modemLevel = data.NONBCCHCarrier.get(0).dBm;

                        mesLevel = modemLevel + getRXAttValue();

                        // Example for EGSM900 with TX and RX at 30 and a modem reading of -70:
                        // mesLevel = -40, so isolation = 13 - 30 + 40 = 23.
                        int isolationValue = TXLevel - getTXAttValue() - mesLevel;

                        if (CurrentModem.Events != null)
                            CurrentModem.Events.IsolationResultArrived(isolationValue);


                        // A reading below -60 lowers attenuation by 10 and a reading above -55
                        // raises it. TX moves while RX is at 30, and RX moves only once TX is 0.
                        // Both blocks can act in one reply: TX goes from 10 to 0, and then RX goes
                        // from 30 to 20.
                        if (getRXAttValue() == 30){
                            if (modemLevel < -60 && getTXAttValue() > 0)
                                setTXAttValue(getTXAttValue() - 10);
                            else if (modemLevel > -55 && getTXAttValue() < 30)
                                setTXAttValue(getTXAttValue() + 10);
                            else if (modemLevel > -50 && getTXAttValue() < 30)
                                setTXAttValue(30);
                        }

                        if (getTXAttValue() == 0){
                            if (modemLevel < -60 && getRXAttValue() > 0)
                                setRXAttValue(getRXAttValue() - 10);
                            else if (modemLevel > -55 && getRXAttValue() < 30)
                                setRXAttValue(getRXAttValue() + 10);
                            else if (modemLevel > -50 && getRXAttValue() < 30)
                                setRXAttValue(30);
                        }
                    } else {
                        // Nothing was heard, so mesLevel stays -110, giving for example 13 - 30 +
                        // 110 = 93. With TX at 10 and RX at 30, one reply gives TX 0 and then RX
                        // 20.
                        int isolationValue = TXLevel - getTXAttValue() - mesLevel;

                        if (CurrentModem.Events != null)
                            CurrentModem.Events.IsolationResultArrived(isolationValue);

                        if (getTXAttValue() > 0)
                            setTXAttValue(getTXAttValue() - 10);

                        if (getTXAttValue() == 0 && getRXAttValue() > 0)
                            setRXAttValue(getRXAttValue() - 10);
                    }
                } else {
                    // This is a check scan with the signal off, so any carrier on the three
                    // channels means the channel is in use.
                    if ((data.NONBCCHCarrier != null && data.NONBCCHCarrier.size() > 0) || (data.BCCHCarrier != null && data.BCCHCarrier.size() > 0)) {
                        // The search restarts with empty lists. checkTime stays true and the
                        // counter becomes 1 below, so the new search runs after three scans.
                        FreeChannels = new ArrayList<>();
                        ReceivedChannels = new ArrayList<>();
                        currentMode = Mode.FINDING_CHANNEL;

                        Log.d("Modem", "Channel not free! Switching mode!");

                        if (CurrentModem.Events != null)
                            CurrentModem.Events.FreeChannelFound(0);

                    } else {
                        Log.d("Modem", "Channel is free!");

                        checkTime = false;

                        // The channel is free, so the saved frequency and RX attenuation are sent
                        // again. TX is sent again with its cached value.
                        setTXFreq(s_freeFreq);

                        setTXAttValue(getTXAttValue());
                        setRXAttValue(lastRxAttenuation);
                    }
                }

                // Counts every MEASUREMENT reply, including the check reply. At 10, the signal
                // goes off and RX drops to 0, so the next scan is a check.
                checkTimeCounter++;

                if (checkTimeCounter >= 10) {
                    checkTimeCounter = 0;
                    checkTime = true;

                    setTXFreq("0");

                    lastRxAttenuation = getRXAttValue();

                    setRXAttValue(0);

                    Log.d("Modem", "Check time!");
                }

                break;
        }
    }

    /**
     * FINDING_CHANNEL collects full scans for the search. MEASUREMENT measures around
     * currentChannel and runs the periodic checks.
     */
    private enum Mode {
        FINDING_CHANNEL,
        MEASUREMENT
    }
}
