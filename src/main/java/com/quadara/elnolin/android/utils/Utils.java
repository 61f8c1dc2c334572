/*
 * Small stateless helpers for screen density and unique message ids.
 */
package com.quadara.elnolin.android.utils;

import android.content.Context;

import java.util.UUID;

public class Utils {

    public static float density(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static float dp2px(Context context, float dp) {
        // Scales by the display density with no rounding, e.g. 8 dp at density 2.0 gives 16.0 px.
        return dp * density(context);
    }

    /**
     * A new id on every call, used to match a registration with its later check.
     */
    public static String nextMessageId() {
        return UUID.randomUUID().toString();
    }
}
