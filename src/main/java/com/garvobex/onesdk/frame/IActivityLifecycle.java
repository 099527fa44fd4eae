/*
 * Lists the Activity callbacks the manager forwards to a channel delegate, so a host Activity can
 * pass its lifecycle, result, permission and new-intent events through without changes.
 */
package com.garvobex.onesdk.frame;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

public interface IActivityLifecycle {

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStart(Activity activity);

    void onStop(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                    @NonNull int[] grantResults);

    void onNewIntent(Activity activity, Intent intent);

    void onRestart(Activity activity);

    void onDestroy(Activity activity);
}
