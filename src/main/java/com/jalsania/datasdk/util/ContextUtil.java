/*
 * Keeps the context passed to init and tracks the activity that was most recently created or
 * resumed, through lifecycle callbacks on the application. init can be called again: it always
 * replaces the stored context, but it registers callbacks only for an application other than the
 * one it holds.
 */
package com.jalsania.datasdk.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Holds the context the SDK was started with and follows which of the app's activities is in
 * front.
 */
public class ContextUtil {
    private static Context context;
    private static Activity currentActivity;
    private static Application application;

    public static void init(Context ctx) {
        context = ctx;
        if (ctx instanceof Activity) {
            currentActivity = (Activity) ctx;
        }
        Application app = (Application) ctx.getApplicationContext();
        // Comparing with the held application stops repeated init calls from stacking duplicate
        // callbacks; clearing application lets the next init register again.
        if (app != application) {
            application = app;
            app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    currentActivity = activity;
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    currentActivity = activity;
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    // Only the tracked activity is cleared, so destroying one in the background
                    // leaves the front one in place; pausing never clears it.
                    if (currentActivity == activity) {
                        currentActivity = null;
                    }
                }
            });
        }
    }

    public static Context getContext() {
        return context;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }
}
