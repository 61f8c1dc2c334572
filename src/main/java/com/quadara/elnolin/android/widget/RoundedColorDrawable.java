/*
 * Draws a rounded rectangle over the drawable's bounds with a fixed corner radius given at
 * construction. A positive padding makes it an outline of that width in outsideColor, filled
 * inside with insideColor when that color is non-zero. With no padding the whole shape is filled
 * with outsideColor. It draws the same way as HalfCircleDrawable, except that the radius does not
 * follow the bounds height.
 */
package com.quadara.elnolin.android.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class RoundedColorDrawable extends Drawable {
    private int insideColor;
    private int outsideColor;
    private int padding;
    protected float radius;
    /**
     * Corner radius in pixels on both axes, used unchanged for the outline and the inner fill.
     */
    private int rounded;

    /**
     * Padding stays 0, so draw fills the whole rounded rectangle.
     */
    public RoundedColorDrawable(int outsideColor, int rounded) {
        this.outsideColor = outsideColor;
        this.rounded = rounded;
    }

    /**
     * Arguments come in the order outside color, padding, radius, inside color.
     */
    public RoundedColorDrawable(int outsideColor, int padding, int rounded, int color) {
        this.insideColor = color;
        this.outsideColor = outsideColor;
        this.rounded = rounded;
        this.padding = padding;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
    }

    @Override
    public void draw(Canvas canvas) {
        // Only the width and height of the bounds are used, measured from the canvas origin.
        Rect bounds = getBounds();
        Paint point = new Paint();
        point.setAntiAlias(true);
        point.setColor(outsideColor);

        if (padding > 0) {
            point.setStyle(Paint.Style.STROKE);
            point.setStrokeWidth(padding);
            RectF rectF = new RectF();
            // Inset by half the stroke width so that the outline, centred on this rectangle, stays
            // inside the bounds: bounds 120x40 with padding 6 give 3,3 to 117,37.
            rectF.left = padding / 2;
            rectF.top = padding / 2;
            rectF.right = bounds.width() - (padding/2);
            rectF.bottom = bounds.height() - (padding/2);

            canvas.drawRoundRect(rectF,  rounded, rounded, point);
            // Skipped when insideColor is 0; the fill rectangle starts where the outline ends, 6,6
            // to 114,34 in the example, so the two don't overlap.
            if (insideColor != 0){
                point.setStyle(Paint.Style.FILL);
                point.setColor(insideColor);
                rectF.left = padding;
                rectF.top = padding;
                rectF.right = bounds.width() - padding;
                rectF.bottom = bounds.height() - padding;
                canvas.drawRoundRect(rectF, rounded, rounded, point);
            }
        } else {
            RectF rectF = new RectF();
            rectF.left = 0;
            rectF.top = 0;
            rectF.right = bounds.width();
            rectF.bottom = bounds.height();

            canvas.drawRoundRect(rectF,  rounded, rounded, point);
        }
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        // Translucent because the rounded corners leave pixels of the bounds uncovered.
        return PixelFormat.TRANSLUCENT;
    }
}
