/*
 * Repeats one command on a background thread. Run starts a loop that passes CurrentCommand to
 * CommandArrived and then sleeps Interval ms, until Stop sets the cancel flag.
 */
package com.DralaVia.Engine.Hardware.Modem;

public class ServiceCommand
{
    public String CurrentCommand;
    public int Interval;
    private volatile boolean IsCanceled = false;

    public ServiceCommand(String command, int interval)
    {
        CurrentCommand = command;
        Interval = interval;
    }

    CommandEventHandler CommandArrived;
    interface CommandEventHandler
    {
        void Call(String command);
    }


    /**
     * Each call starts another thread, so two calls give two pollers sharing one cancel flag.
     */
    public void Run()
    {
        Thread commandThread = new Thread(new Runnable() {
            public void run()
            {
                // The first call happens at once, not after one interval.
                while (!IsCanceled) {
                    if (CommandArrived != null) CommandArrived.Call(CurrentCommand);
                    try {
                        Thread.sleep(Interval);
                    } catch (InterruptedException e) {
                        // An interrupt is logged and the loop continues; only Stop ends it.
                        e.printStackTrace();
                    }
                }
            }
        });
        commandThread.start();
    }

    public void Stop()
    {
        IsCanceled = true;
    }
}
