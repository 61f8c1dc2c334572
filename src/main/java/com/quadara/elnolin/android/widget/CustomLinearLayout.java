/*
 * A LinearLayout that builds its background from the customLinearLayout attributes as a state
 * list. It uses a disabled colour, a pressed colour and a normal colour, each drawn as a plain or
 * rounded rectangle. Only the XML constructors apply these attributes, and setBackgroundColor can
 * replace the result with a single colour later.
 */
package com.quadara.elnolin.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.StateSet;
import android.widget.LinearLayout;

import com.quadara.elnolin.android.sdk.R;

public class CustomLinearLayout extends LinearLayout {

	public CustomLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyButtonBackground(context, attrs);
	}

	public CustomLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyButtonBackground(context, attrs);
	}

	public CustomLinearLayout(Context context) {
		super(context);
	}

	private void applyButtonBackground(Context context, AttributeSet attrs) {
		// Each colour defaults to 0, which the checks below treat as "not given".
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.customLinearLayout);
		int pressedColor = 0;
		int normalColor = 0;
		int disableColor = 0;
		boolean needRoundedCorner = false;
		if (array != null && array.length() > 0) {
			pressedColor = array.getColor(
					R.styleable.customLinearLayout_pressedColor, 0);
			normalColor = array.getColor(
					R.styleable.customLinearLayout_normalColor, 0);
			disableColor = array.getColor(
					R.styleable.customLinearLayout_disabledColor, 0);
			needRoundedCorner = array.getBoolean(
					R.styleable.customLinearLayout_showRounded, false);
		}
		float[] roundedRadii = null;
		if (needRoundedCorner) {

			int cornerRadius = getResources().getDimensionPixelSize(
					R.dimen.button_corner_radius);
			// Eight equal values give RoundRectShape the same x and y radius on all four corners.
			roundedRadii = new float[8];
			for (int i = 0; i <= 7; i++) {
				roundedRadii[i] = cornerRadius;
			}
		}

		StateListDrawable background = null;
		// Entries are added from the most specific state to the wildcard because StateListDrawable
		// picks the first match. A wildcard placed earlier would also cover disabled and pressed.
		if (disableColor != 0) {
			background = new StateListDrawable();
			ShapeDrawable rectShapeDrawable_disable = new ShapeDrawable();
			if (needRoundedCorner) {
				rectShapeDrawable_disable.setShape(new RoundRectShape(
						roundedRadii, null, null));
			} else {
				rectShapeDrawable_disable.setShape(new RectShape());
			}
			rectShapeDrawable_disable.getPaint().setColor(disableColor);
			// Copying the current padding into the shape keeps the layout's padding in place once
			// the shape is its background.
			rectShapeDrawable_disable.setPadding(getPaddingLeft(),
					getPaddingTop(), getPaddingRight(), getPaddingBottom());
			// The negated state id matches a layout that is not enabled.
			background.addState(new int[] { -android.R.attr.state_enabled },
					rectShapeDrawable_disable);
		}
		if (pressedColor != 0) {
			ShapeDrawable rectShapeDrawable_pressed = new ShapeDrawable();
			if (needRoundedCorner) {
				rectShapeDrawable_pressed.setShape(new RoundRectShape(
						roundedRadii, null, null));
			} else {
				rectShapeDrawable_pressed.setShape(new RectShape());
			}
			rectShapeDrawable_pressed.getPaint().setColor(pressedColor);
			rectShapeDrawable_pressed.setPadding(getPaddingLeft(),
					getPaddingTop(), getPaddingRight(), getPaddingBottom());

			if (background == null) {
				background = new StateListDrawable();
			}
			background.addState(new int[] { android.R.attr.state_pressed },
					rectShapeDrawable_pressed);
		}

		// The catch-all is added only when normalColor is set. If only a disabled or pressed
		// colour is given, any other state matches no entry, and nothing is drawn behind the
		// children then. CustomButton2View adds a transparent catch-all instead.
		if (normalColor != 0) {
			ShapeDrawable rectShapeDrawable_normal = new ShapeDrawable();
			if (needRoundedCorner) {
				rectShapeDrawable_normal.setShape(new RoundRectShape(
						roundedRadii, null, null));
			} else {
				rectShapeDrawable_normal.setShape(new RectShape());
			}
			rectShapeDrawable_normal.getPaint().setColor(normalColor);
			rectShapeDrawable_normal.setPadding(getPaddingLeft(),
					getPaddingTop(), getPaddingRight(), getPaddingBottom());

			if (background == null) {
				background = new StateListDrawable();
			}

			background.addState(StateSet.WILD_CARD, rectShapeDrawable_normal);

		}

		// With no colour attributes at all, background stays null and the layout keeps whatever
		// background it already had.
		if (background != null) {
			// setBackground is available from API 16, and earlier releases use
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				setBackground(background);
			} else {
				setBackgroundDrawable(background);
			}

		}
		if (array != null) {
			// Recycling happens after all reads, so the array is never touched once it has been
			// returned.
			array.recycle();
		}
	}

	/**
	 * colorId is a colour resource id, not a colour value. The single wildcard entry replaces any
	 * state list built from XML.
	 */
	public void setBackgroundColor(int colorId, boolean needRoundedCorner) {
		ShapeDrawable rectShapeDrawable_normal = new ShapeDrawable();
		float[] roundedRadii = null;
		if (needRoundedCorner) {

			int cornerRadius = getResources().getDimensionPixelSize(
					R.dimen.button_corner_radius);
			roundedRadii = new float[8];
			for (int i = 0; i <= 7; i++) {
				roundedRadii[i] = cornerRadius;
			}
		}
		if (needRoundedCorner) {
			rectShapeDrawable_normal.setShape(new RoundRectShape(roundedRadii,
					null, null));
		} else {
			rectShapeDrawable_normal.setShape(new RectShape());
		}
		rectShapeDrawable_normal.getPaint().setColor(
                ContextCompat.getColor(getContext(), colorId));
		rectShapeDrawable_normal.setPadding(getPaddingLeft(), getPaddingTop(),
				getPaddingRight(), getPaddingBottom());

		StateListDrawable background = new StateListDrawable();
		background.addState(StateSet.WILD_CARD, rectShapeDrawable_normal);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			setBackground(background);
		} else {
			setBackgroundDrawable(background);
		}
	}
}
