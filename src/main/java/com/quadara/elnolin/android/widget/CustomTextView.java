/*
 * A TextView that may take a rounded background of one colour from the customLinearLayout
 * attributes. It has no pressed or disabled states. The code-only constructor sets no background,
 * and applyFontPatch does nothing.
 */
package com.quadara.elnolin.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.widget.TextView;

import com.quadara.elnolin.android.sdk.R;

public class CustomTextView extends TextView {

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFontPatch(context, attrs);
        applyButtonBackground(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFontPatch(context, attrs);
        applyButtonBackground(context, attrs);
    }

    public CustomTextView(Context context) {
        super(context);
        applyFontPatch(context, null);
    }

    private void applyFontPatch(Context context, AttributeSet attrs) {
    }

    private void applyButtonBackground(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.customLinearLayout);
        int normalColor = 0;
        boolean needRoundedCorner = false;
        // Only the normal colour and the rounded flag are read; pressed and disabled colours in
        // XML have no effect here.
        if (array != null && array.length() > 0) {
            normalColor = array.getColor(
                    R.styleable.customLinearLayout_normalColor, 0);
            needRoundedCorner = array.getBoolean(
                    R.styleable.customLinearLayout_showRounded, false);
        }
        float[] roundedRadii = null;
        // A background is set only when rounding is on and the colour is nonzero. A colour given
        // without showRounded leaves the TextView's background unchanged.
        if (needRoundedCorner && normalColor != 0) {

            int cornerRadius = getResources().getDimensionPixelSize(
                    R.dimen.button_corner_radius);
            roundedRadii = new float[8];
            // Eight equal radii give the x and y radius of all four corners.
            for (int i = 0; i <= 7; i++) {
                roundedRadii[i] = cornerRadius;
            }
            ShapeDrawable rectShapeDrawable = new ShapeDrawable();
            rectShapeDrawable.setShape(new RoundRectShape(roundedRadii,
                    null, null));
            rectShapeDrawable.getPaint().setColor(normalColor);
            // The shape carries the view's current padding so the text keeps its inset once the
            // shape is the background.
            rectShapeDrawable.setPadding(getPaddingLeft(), getPaddingTop(),
                    getPaddingRight(), getPaddingBottom());
            // The shape is set directly, without a state list, so the colour looks the same in
            // every state.
            setBackground(rectShapeDrawable);
        }
        if (array != null) {
            array.recycle();
        }
    }

}
