/*
 * Shows a share dialog with text and an optional image. show() stores the image path, text and
 * callback in fields before the fragment is shown, and onCreateView reads those fields to fill the
 * layout. Pressing the share button calls the callback, if one was given, with this dialog, and
 * then dismisses it.
 */
package com.quadara.elnolin.android.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadara.elnolin.android.fragment.BaseDialogFragment;
import com.quadara.elnolin.android.sdk.R;
import com.quadara.elnolin.android.utils.ImageFileUtils;

import java.io.File;

public class ShareToElnolinDialog extends BaseDialogFragment {

    private String mImagePath;
    private String mContent;
    private DialogCallback dialogCallback;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_sharetoyogrt, container);
        ((TextView) v.findViewById(R.id.sharetoyogrt_content)).setText(mContent);
        // The image view is filled only when a path was given; otherwise it keeps whatever the
        // layout defines.
        if (!TextUtils.isEmpty(mImagePath)) {
            ((ImageView) v.findViewById(R.id.sharetoyogrt_image)).setImageBitmap(ImageFileUtils.getBitmap(new File(mImagePath)));
        }
        v.findViewById(R.id.sharetoyogrt_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null callback is allowed: the button then only closes the dialog.
                if (dialogCallback != null) {
                    dialogCallback.onClick(ShareToElnolinDialog.this);
                }
                // Runs after the callback, so the callback receives the dialog before it is
                // dismissed.
                dismiss();
            }
        });
        return v;
    }

    public void show(FragmentManager manager, String imagePath, String content, DialogCallback dialogCallback) {
        mImagePath = imagePath;
        mContent = content;
        this.dialogCallback = dialogCallback;
        // The fields are assigned before show(), so they are already in place when onCreateView
        // runs.
        show(manager, "");
    }
}
