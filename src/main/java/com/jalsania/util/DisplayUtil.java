/*
 * Shows an AlertDialog with the given title, message and an OK button that only closes it.
 */
package com.jalsania.util;

import android.content.Context;
import android.support.v7.app.AlertDialog;

public class DisplayUtil {

    public static void showMessage(Context context, String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton("OK", null).show();
    }
}
