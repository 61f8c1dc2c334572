/*
 * Dialog with two buttons, a Facebook login and a guest login. Each button runs its own
 * DialogCallback, if one was set, and then dismisses the dialog. The three-argument show stores
 * both callbacks before showing, so they are in place before any click can arrive. The dialog is
 * shown with an empty tag.
 */
package com.quadara.elnolin.android.fragment;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadara.elnolin.android.dialog.DialogCallback;
import com.quadara.elnolin.android.sdk.R;
import com.quadara.elnolin.android.utils.DrawableColorUtil;
import com.quadara.elnolin.android.widget.CustomButton2View;

public class GuestDialogFragment extends BaseDialogFragment implements View.OnClickListener {


    /**
     * Set only through show(manager, fbCallback, guestCallback). If it is null, the click only
     * dismisses the dialog.
     */
    private DialogCallback mFBCallback;
    private DialogCallback mGuestCallback;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_guest, container);
        CustomButton2View fb = (CustomButton2View) v.findViewById(R.id.btn_fb_login);
        fb.setOnClickListener(this);
        CustomButton2View guest = (CustomButton2View) v.findViewById(R.id.btn_guest_login);
        guest.setOnClickListener(this);

        // Each button gets its own drawable instance. A single Drawable shared between two views
        // would also share its state.
        Drawable fbDraw = DrawableColorUtil.getInstance(getContext()).getClickableDrawable(
                DrawableColorUtil.getInstance(getContext()).getHalfCircleDrawableOffset(R.color.grey_d7, R.dimen.padding_1dp, 0),
                DrawableColorUtil.getInstance(getContext()).getHalfCircleDrawableOffset(R.color.grey_cc, R.dimen.padding_1dp, 0));

        Drawable guestDraw = DrawableColorUtil.getInstance(getContext()).getClickableDrawable(
                DrawableColorUtil.getInstance(getContext()).getHalfCircleDrawableOffset(R.color.grey_d7, R.dimen.padding_1dp, 0),
                DrawableColorUtil.getInstance(getContext()).getHalfCircleDrawableOffset(R.color.grey_cc, R.dimen.padding_1dp, 0));
        // View.setBackground is only available from API 16.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            fb.setBackground(fbDraw);
            guest.setBackground(guestDraw);
        } else {
            //noinspection deprecation
            fb.setBackgroundDrawable(fbDraw);
            guest.setBackgroundDrawable(guestDraw);
        }
        return v;
    }

    @Override
    public void onClick(View v) {
        // The callback runs before dismiss, so it still gets a live dialog reference.
        if (v.getId() == R.id.btn_fb_login) {
            if (mFBCallback != null) {
                mFBCallback.onClick(this);
            }
            dismiss();
        } else if (v.getId() == R.id.btn_guest_login) {
            if (mGuestCallback != null) {
                mGuestCallback.onClick(this);
            }
            dismiss();
        }
    }

    /**
     * This overload should be used instead of show(manager, tag). Otherwise both callbacks stay
     * null and the buttons only close the dialog.
     */
    public void show(FragmentManager manager, DialogCallback fbCallback, DialogCallback guestCallback) {
        mFBCallback = fbCallback;
        mGuestCallback = guestCallback;
        show(manager, "");
    }
}
