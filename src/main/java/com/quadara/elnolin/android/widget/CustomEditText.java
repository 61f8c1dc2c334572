/*
 * A plain EditText subclass whose three constructors only pass their arguments on. It can be
 * created in code or inflated from layout XML, with or without a default style.
 */
package com.quadara.elnolin.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The SDK's text field, built the way CustomTextView is.
 */
public class CustomEditText extends EditText {

    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context) {
        super(context);
    }
}
