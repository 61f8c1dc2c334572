/*
 * Builds one clamped BitmapShader in the constructor. Each bounds change recomputes the shader
 * matrix so the bitmap covers the bounds and is centred on them. draw then fills a circle with
 * that shader, so only the circular part of the scaled bitmap shows. Alpha and colour filter go
 * straight to the shared Paint.
 */
package com.quadara.elnolin.android.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap scaled to fill the bounds and clipped to the largest circle that fits, less
 * padding on every side.
 */
public class CircleBitmapDrawable extends Drawable {

    private final Paint paint;
    private final BitmapShader shader;
    private final Bitmap bitmap;
    private final int padding;

    public CircleBitmapDrawable(Bitmap bitmap, int padding) {
        this.bitmap = bitmap;
        this.padding = padding;
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // The larger of the two ratios makes the bitmap cover both sides and crops the longer one.
        // For example, bounds of 200x100 and a 50x50 bitmap give scale max(4, 2) = 4, which is a
        // 200x200 image.
        float scale = Math.max(bounds.width() / (float) bitmap.getWidth(),
                bounds.height() / (float) bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Shifts the scaled image so its centre meets the centre of the bounds. In the example
        // above, x moves by (200 - 200) / 2 = 0 and y by (100 - 200) / 2 = -50, each added to the
        // bounds' left and top.
        matrix.postTranslate(bounds.left + (bounds.width() - bitmap.getWidth() * scale) / 2f,
                bounds.top + (bounds.height() - bitmap.getHeight() * scale) / 2f);
        shader.setLocalMatrix(matrix);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bound = getBounds();
        // The radius follows the shorter side: bounds of 200x100 with padding 5 give 100 / 2 - 5 =
        // 45.
        float radius = Math.min(bound.width(), bound.height()) / 2.0f - padding;
        canvas.drawCircle(bound.exactCenterX(), bound.exactCenterY(), radius, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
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
