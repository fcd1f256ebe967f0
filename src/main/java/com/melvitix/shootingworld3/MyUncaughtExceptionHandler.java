package com.melvitix.shootingworld3;

import java.util.concurrent.TimeoutException;

public class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler defaultUEH;

    public MyUncaughtExceptionHandler() {
        this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        // Timeouts on the finalizer watchdog thread are swallowed; everything else goes to the default handler
        if (!thread.getName().equalsIgnoreCase("FinalizerWatchdogDaemon") || (!(e instanceof TimeoutException))) {
            this.defaultUEH.uncaughtException(thread, e);
            return;
        }
    }
}
