package com.garvobex.onesdk.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The phone stand-in's start (there is no device here): starts the backend stand-in on a free
 * local port, points the SDK at it with the system property "onesdk.server", and runs an activity
 * under Robolectric (see PhoneSession), reading typed commands from standard input.
 *
 * Arguments: [activity class] [meta-data key=value ...] [+extra=value ...]
 */
public class Phone {
    /** What PhoneSession's "offline" runs (a Runnable, as the session runs in Robolectric's class loader). */
    static final String OFFLINE = "phone.offline";

    public static void main(String[] args) throws Exception {
        BackendServer backend = new BackendServer();
        System.getProperties().put(OFFLINE, (Runnable) backend::stop);
        System.setProperty("onesdk.server", backend.getUrl());
        System.setProperty(PhoneSession.ARGS_PROPERTY, String.join("\u0001", args));
        System.out.println("backend stand-in: " + backend.getUrl());
        Result result = new JUnitCore().run(PhoneSession.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("phone stopped: " + failure.getTrace());
        }
        backend.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
