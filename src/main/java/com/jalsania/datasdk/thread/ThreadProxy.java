package com.jalsania.datasdk.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's worker pool and its way back to the main thread.
 */
public class ThreadProxy {
    private static ThreadProxy instance;
    /**
     * A cached pool makes a new thread when none is idle and reuses idle ones.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper whatever thread creates the proxy.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized ThreadProxy getInstance() {
        if (instance == null) {
            instance = new ThreadProxy();
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * Runs at once when already on the main thread, else posts it there.
     */
    public void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable finishes before this method returns. From other threads
        // it is queued in posting order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
