/*
 * Makes a text span clickable, draws it bold in a fixed colour without underline, and forwards
 * clicks to an optional listener.
 */
package com.quadara.elnolin.android.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class ClickSpan extends ClickableSpan {

	private OnSpanClickListener mListener;
	private int mColor;

	public ClickSpan(OnSpanClickListener listener, int color) {
		mListener = listener;
		mColor = color;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// super applies the default link colour and underline first, and the next lines then
		// override both.
		super.updateDrawState(ds);
		ds.setUnderlineText(false);
		ds.setColor(mColor);
		ds.setFakeBoldText(true);
	}

	@Override
	public void onClick(View widget) {
		if (mListener != null) {
			mListener.onClick();
		}
	}
	
	public interface OnSpanClickListener {
		public void onClick();
	}

}
