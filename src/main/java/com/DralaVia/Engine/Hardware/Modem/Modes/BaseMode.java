/*
 * Base for the modem modes. Each mode runs a worker thread that loops until IsCanceled is set.
 * Stop notifies Stopping and then raises the flag. ForceStop also sets dataEvent, restarts
 * receiving and selects the current SIM again. DataArrived releases a worker that is waiting for a
 * reply, and OnStopped reports the end.
 */
package com.DralaVia.Engine.Hardware.Modem.Modes;

import com.DralaVia.Engine.AutoResetEvent;
import com.DralaVia.Engine.Hardware.Modem.SIM5320;

public abstract class BaseMode {
    public interface ModeEventHandler
    {
        void Stopping();

        void Stopped();
    }

    protected SIM5320 CurrentModem;
    protected volatile boolean IsCanceled;
    protected AutoResetEvent dataEvent = new AutoResetEvent(false);
    public ModeEventHandler StateCallback;

    public BaseMode(SIM5320 modem)
    {
        CurrentModem = modem;
    }

    /**
     * Subclasses call this before they start their thread, so a flag left over from an earlier
     * stop is cleared.
     */
    public void Run()
    {
        IsCanceled = false;
    }

    /**
     * Посылает режиму запрос на остановку. Режим должен остановиться как можно скорее
     */
    public void Stop()
    {
        if (StateCallback != null)
            StateCallback.Stopping();

        IsCanceled = true;
    }


    /**
     * Экстренная остановка режима без ожидания.
     */
    public void ForceStop()
    {
        if (StateCallback != null)
            StateCallback.Stopping();

        IsCanceled = true;
        dataEvent.set();
        CurrentModem.RestartReceiving();
        CurrentModem.SwitchSimCard(CurrentModem.SelectedSim, true);
    }

    /**
     * Событие поступления данных
     */
    public void DataArrived()
    {
        dataEvent.set();
    }

    protected void OnStopped()
    {
        if (StateCallback != null)
            StateCallback.Stopped();
    }
}
