/*
 * Draws a pill shape: a rounded rectangle over the bounds whose corner radius is half the bounds
 * height, so both short ends are semicircles. With a positive padding it draws an outline of that
 * width in outsideColor and, when insideColor is non-zero, fills the area inside the outline. With
 * no padding it fills the whole shape with outsideColor.
 */
package com.quadara.elnolin.android.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class HalfCircleDrawable extends Drawable {
    private int insideColor;
    private int outsideColor;
    private int padding;

    /**
     * Leaves padding at 0, so draw takes the plain filled branch.
     */
    public HalfCircleDrawable(int outsideColor) {
        this.outsideColor = outsideColor;
    }

    public HalfCircleDrawable(int outsideColor, int padding, int color) {
        this.insideColor = color;
        this.outsideColor = outsideColor;
        this.padding = padding;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
    }

    @Override
    public void draw(Canvas canvas) {
        // Only the width and height of the bounds are used; shapes are drawn from the canvas
        // origin.
        Rect bounds = getBounds();
        Paint point = new Paint();
        point.setAntiAlias(true);
        point.setColor(outsideColor);

        // Corner radius, e.g. 30 for 60-pixel-high bounds, used for both the outline and the inner
        // fill.
        int height = bounds.height()/2;

        if (padding > 0) {
            point.setStyle(Paint.Style.STROKE);
            point.setStrokeWidth(padding);
            RectF rectF = new RectF();
            // The stroke is centred on the rectangle edge, so an inset of half the padding keeps
            // the outline inside the bounds: 200x60 bounds with padding 4 give 2,2 to 198,58.
            // Integer division rounds the inset down for odd padding.
            rectF.left = padding / 2;
            rectF.top = padding / 2;
            rectF.right = bounds.width() - (padding/2);
            rectF.bottom = bounds.height() - (padding/2);

            canvas.drawRoundRect(rectF,  height, height, point);
            // An insideColor of 0, the value the one-argument constructor leaves, skips the fill;
            // the fill rectangle starts where the outline ends, 4,4 to 196,56 in the example.
            if (insideColor != 0){
                point.setStyle(Paint.Style.FILL);
                point.setColor(insideColor);
                rectF.left = padding;
                rectF.top = padding;
                rectF.right = bounds.width() - padding;
                rectF.bottom = bounds.height() - padding;
                canvas.drawRoundRect(rectF,  height, height, point);
            }
        } else {
            RectF rectF = new RectF();
            rectF.left = 0;
            rectF.top = 0;
            rectF.right = bounds.width();
            rectF.bottom = bounds.height();

            canvas.drawRoundRect(rectF,  height, height, point);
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
        // Translucent because the round ends leave the corners of the bounds uncovered.
        return PixelFormat.TRANSLUCENT;
    }
}
