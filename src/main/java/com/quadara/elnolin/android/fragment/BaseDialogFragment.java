/*
 * A DialogFragment base that drops the title bar from every SDK dialog built on it.
 */
package com.quadara.elnolin.android.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Base of the SDK's dialogs: a plain dialog without a title bar.
 */
public class BaseDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, before the dialog is built; theme 0 keeps the default.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }
}
