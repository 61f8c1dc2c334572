/*
 * Turns color and dimension resource ids into drawables: rounded, hollow rounded, half-circle and
 * circle shapes from the widget package, plus pressed and normal StateListDrawables. Every method
 * resolves ids against the application context stored at construction. getInstance keeps one
 * shared instance built from the first caller's context.
 */
package com.quadara.elnolin.android.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.util.StateSet;

import com.quadara.elnolin.android.sdk.R;
import com.quadara.elnolin.android.widget.CircleColorDrawable;
import com.quadara.elnolin.android.widget.HalfCircleDrawable;
import com.quadara.elnolin.android.widget.RoundedColorDrawable;

public class DrawableColorUtil {
    
    /**
     * The caller's context is swapped for its application context, so an instance never holds on
     * to an Activity.
     */
    protected Context mApplicationContext;
    private static DrawableColorUtil mInstance = null;
    
    /**
     * Instantiates a new drawable color util.
     * 
     * @param context
     *            the context
     */
    public DrawableColorUtil(Context context) {
        mApplicationContext = context.getApplicationContext();
    }
    
    /**
     * Lazy singleton without locking; later calls ignore their context argument and return the
     * first instance.
     */
    public static DrawableColorUtil getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DrawableColorUtil(context);
        }
        return mInstance;
    }
    
    /** Get round Drawable */
    public Drawable getRoundColorDrawable(int colorId, int dimeSize) {
        return new RoundedColorDrawable(ContextCompat.getColor(mApplicationContext,
                colorId),
                mApplicationContext.getResources().getDimensionPixelSize(
                        dimeSize));
    }
    
    /**
     * Passes 0 where the two-argument overload passes a pixel size read from a dimension resource.
     */
    public Drawable getRoundColorDrawable(int colorid) {
        return new RoundedColorDrawable(ContextCompat.getColor(mApplicationContext,
                colorid), 0);
    }

    /** Get round Drawable */
    public Drawable getHollowRoundColorDrawable(int colorId1, int padDimeSize, int roundDimeSize, int colorId2) {
        // A colorId1 or colorId2 of 0 means no resource, and it becomes fully transparent instead
        // of being looked up.
        int color1res = colorId1 == 0 ? Color.TRANSPARENT : ContextCompat.getColor(mApplicationContext, colorId1);
        int color2res = colorId2 == 0 ? Color.TRANSPARENT : ContextCompat.getColor(mApplicationContext, colorId2);
        return new RoundedColorDrawable(color1res,
                mApplicationContext.getResources().getDimensionPixelSize(
                        padDimeSize), mApplicationContext.getResources().getDimensionPixelSize(
                roundDimeSize), color2res);
    }

    public Drawable getHalfCircleDrawable(int colorId){
        return new HalfCircleDrawable(ContextCompat.getColor(mApplicationContext, colorId));
    }
    
    /** Get Click DrawableStateList */
    public StateListDrawable getClickableDrawable(int normalColor, int clickColor) {
        StateListDrawable states = new StateListDrawable();
        // StateListDrawable uses the first state set that matches, and WILD_CARD matches every
        // state, so the pressed entry must be added first or it would never show.
        states.addState(new int[] {
                android.R.attr.state_pressed
        }, new ColorDrawable(ContextCompat.getColor(mApplicationContext,
                clickColor)));
        states.addState(StateSet.WILD_CARD, new ColorDrawable(ContextCompat.getColor(mApplicationContext,
                normalColor)));
        return states;
    }
    
    /** Get Click DrawableStateList */
    public StateListDrawable getClickableDrawable(Drawable normalDrawable,
            Drawable clickDrawable) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] {
                android.R.attr.state_pressed
        }, clickDrawable);
        states.addState(StateSet.WILD_CARD, normalDrawable);
        return states;
    }
    
    /** Get half circle Drawable */
    public Drawable getHalfCircleDrawable(int colorId, int padDimeSize, int colorId2) {
        // Here a zero first id falls back to the library's primary color, while a zero second id
        // still means transparent.
        int color1res = colorId == 0 ?
                ContextCompat.getColor(mApplicationContext, R.color.primary) : ContextCompat.getColor(mApplicationContext, colorId);
        int color2res = colorId2 == 0 ? Color.TRANSPARENT : ContextCompat.getColor(mApplicationContext, colorId2);
        return new HalfCircleDrawable(color1res,
                mApplicationContext.getResources().getDimensionPixelSize(
                        padDimeSize), color2res);
    }

    public Drawable getHalfCircleDrawableOffset(int colorId, int padDimeSize, int colorId2) {
        int color1res = colorId == 0 ?
                ContextCompat.getColor(mApplicationContext, R.color.primary) : ContextCompat.getColor(mApplicationContext, colorId);
        int color2res = colorId2 == 0 ? Color.TRANSPARENT : ContextCompat.getColor(mApplicationContext, colorId2);
        // getDimensionPixelOffset truncates the dimension to whole pixels. getDimensionPixelSize
        // in getHalfCircleDrawable rounds it and keeps any non-zero size at one pixel or more,
        // which is the only difference between the two methods.
        return new HalfCircleDrawable(color1res,
                mApplicationContext.getResources().getDimensionPixelOffset(
                        padDimeSize), color2res);
    }

    /**
     * Same zero-id defaults as getHalfCircleDrawable: primary color for the first id, transparent
     * for the second.
     */
    public Drawable getHollowCircleColorDrawable(int colorId1, int dimeSize, int colorId2) {
        int color1res = colorId1 == 0 ?
                ContextCompat.getColor(mApplicationContext, R.color.primary) : ContextCompat.getColor(mApplicationContext, colorId1);
        int color2res = colorId2 == 0 ? Color.TRANSPARENT : ContextCompat.getColor(mApplicationContext, colorId2);
        return new CircleColorDrawable(color1res,
                mApplicationContext.getResources().getDimensionPixelSize(
                        dimeSize), color2res);
    }
}
