/*
 * Stand-in for the device's init, as far as its services are started and stopped through
 * properties: a service named in ctl.start is started and init.svc.<name> reads "running"; one
 * named in ctl.stop is stopped and init.svc.<name> reads "stopped". Like init it does not keep
 * the ctl.* values. It runs no service (the diag logger of QXDMUtil, tct_diag_mdlog, is one).
 *
 * API: start() (idempotent) starts a daemon thread that watches ctl.start and ctl.stop.
 */
package com.ralsalia.stub.init;

import android.os.SystemProperties;

public class InitStub {

    private static Thread sThread;

    public static synchronized void start() {
        if (sThread != null) {
            return;
        }
        sThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    control("ctl.start", "running");
                    control("ctl.stop", "stopped");
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "InitStub");
        sThread.setDaemon(true);
        sThread.start();
    }

    private static void control(String property, String state) {
        // Any name gets an init.svc state, with no check that the service is defined. Only the
        // last name written within one 50 ms poll is seen. Init handles every write and only
        // defined services.
        String service = SystemProperties.get(property, "");
        if (!service.isEmpty()) {
            SystemProperties.set(property, "");
            SystemProperties.set("init.svc." + service, state);
        }
    }
}
