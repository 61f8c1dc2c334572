/*
 * Draws a circle centred in the drawable's bounds and sized by the shorter side. With no padding
 * it is a solid disc in the outside colour. With positive padding it is a ring of that stroke
 * width, plus an optional filled inner disc in the inside colour. One Paint is reused for every
 * draw, and setAlpha and setColorFilter change that Paint, so they affect all later draws.
 */
package com.quadara.elnolin.android.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class CircleColorDrawable extends Drawable {

    protected Paint paint;
    protected float radius;
    
    private int outsideColor;
    private int insideColor;
    
    /**
     * Ring stroke width in pixels; the one-argument constructor leaves it 0, which selects the
     * solid-disc branch in draw.
     */
    private int padding;

    public CircleColorDrawable(int outside) {
        outsideColor = outside;
        paint = new Paint();
    }
    
    public CircleColorDrawable(int outside, int padding, int inside) {
        insideColor = inside;
        outsideColor = outside;
        this.padding = padding;
        paint = new Paint();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bound = getBounds();
        paint.setAntiAlias(true);
        paint.setColor(outsideColor);
        float radius;
        // The shorter side halved, so the circle always fits: bounds of 100x60 give a radius of
        // 30.
        radius = bound.width() < bound.height() ? bound.width() / 2.0f
                : bound.height() / 2.0f;
        
        if (padding > 0) {
            paint.setStyle(Style.STROKE);
            paint.setStrokeWidth(padding);
            canvas.drawCircle(bound.exactCenterX(), bound.exactCenterY(),
                    radius - padding / 2, paint);
            // An inside colour of 0 means no inner disc, which is always the case with the
            // one-argument constructor; the disc's radius 24 in the example meets the ring's inner
            // edge.
            if (insideColor != 0) {
                paint.setStyle(Style.FILL);
                paint.setColor(insideColor);
                canvas.drawCircle(bound.exactCenterX(), bound.exactCenterY(),
                        radius - padding, paint);
            }
        } else {
            // No style is set here because padding never changes after construction, so the Paint
            // never got STROKE and keeps its default fill.
            paint.setColor(outsideColor);
            canvas.drawCircle(bound.exactCenterX(), bound.exactCenterY(),
                    radius, paint);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

}
