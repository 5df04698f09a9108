package com.DralaVia.Engine;

/**
 * An auto-reset event: set() lets one waiter through, or the next one to wait, and the event is
 * then unset again.
 */
public class AutoResetEvent {
    private boolean signalled;

    public AutoResetEvent(boolean initialState) {
        signalled = initialState;
    }

    public synchronized void set() {
        signalled = true;
        notify();
    }

    public synchronized void reset() {
        signalled = false;
    }

    public synchronized void waitOne() throws InterruptedException {
        while (!signalled) wait();
        signalled = false;
    }

    /**
     * Returns true when signalled, false when the timeout in ms passed first.
     */
    public synchronized boolean waitOne(long timeout) throws InterruptedException {
        long end = System.currentTimeMillis() + timeout;
        while (!signalled) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) return false;
            wait(left);
        }
        signalled = false;
        return true;
    }
}
