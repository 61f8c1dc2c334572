/*
 * Shows short toasts and ignores calls that have no context.
 */
package com.quadara.elnolin.android.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    /**
     * Does nothing without a context, for callbacks that arrive after the screen is gone.
     */
    public static void show(Context context, String text) {
        if (context == null) {
            return;
        }
        // Every message uses LENGTH_SHORT, and there is no variant for longer display.
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
