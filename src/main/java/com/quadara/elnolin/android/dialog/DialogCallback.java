/*
 * Callback that receives the dialog fragment whose button the user pressed.
 */
package com.quadara.elnolin.android.dialog;

import android.support.v4.app.DialogFragment;

public interface DialogCallback {
    void onClick(DialogFragment dialogFragment);
}
