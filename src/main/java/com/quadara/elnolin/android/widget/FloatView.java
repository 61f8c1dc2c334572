/*
 * Shows an image as a small window placed straight into the WindowManager, outside any layout,
 * that can be dragged and snapped to the screen edges. The full constructor builds the window
 * parameters, measures the usable screen as the display width by its height minus the status bar
 * height, and adds the view. The touch handler then moves the window with the finger. On release
 * it either leaves the window where it was dropped or parks it half off the nearest edge at
 * reduced opacity. Every position change writes mParam and then calls updateViewLayout, and
 * onDestroy removes the window again.
 */
package com.quadara.elnolin.android.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Field;

public class FloatView extends AppCompatImageView {
        /**
         * Window parameters shared by the constructor, the touch handler and updatePosition; a
         * change to x or y only shows after updateViewLayout is called with it.
         */
        public WindowManager.LayoutParams mParam;
        /**
         * The window manager of the context this view was built with.
         */
        private WindowManager mWm;
        /**
         * Offset of the finger inside the view at ACTION_DOWN; subtracting it from the raw touch
         * point keeps the grabbed spot under the finger while dragging.
         */
        private float mTouchStartX;
        /**
         * Usable screen extent used as the snap bounds: x is the display width and y is the
         * display height minus mTitleHeight.
         */
        private Point sDisplaySize;
        private float mTouchStartY;
        private View.OnClickListener onClickListener;
        /**
         * When false, touches go to the normal ImageView handling, so there is no dragging or edge
         * snapping.
         */
        private boolean moveable;
        /**
         * Latest raw touch point, with y shifted up by mTitleHeight; read by updateViewPosition.
         */
        public float x;
        public float y;
        /**
         * Raw touch point at ACTION_DOWN, compared with the release point to tell a tap from a
         * drag.
         */
        public float startX;
        public float startY;
        /**
         * Time of ACTION_DOWN in milliseconds; only a release within 800 ms of it can count as a
         * click.
         */
        private long mDownTime;
	/**
	 * Status bar height in pixels; stays 0 when the host is full screen or the lookup below fails,
	 * so nothing is taken off the snap bounds.
	 */
	public int mTitleHeight;

        /**
         * x and y are the first window offsets from the top-left corner, each shifted by 40
         * pixels. The view is added to the window manager before this returns, so onDestroy is
         * what takes it off the screen.
         */
        public FloatView(Context activity, int resId, int x, int y, boolean move, OnClickListener clickListener) {
            super(activity);
            init();
            onClickListener = clickListener;
            moveable = move;
            mWm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            mParam = new WindowManager.LayoutParams();
            mParam.format = PixelFormat.RGBA_8888;
            // Not focusable, so key input stays with the window underneath; FLAG_LAYOUT_NO_LIMITS
            // lets the window extend past the screen edge, where the half-off-screen snap
            // positions put it.
            mParam.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            mParam.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
            mParam.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            mParam.alpha = 1.0f;
            // LEFT|TOP gravity makes mParam.x and mParam.y pixel offsets from the top-left corner,
            // which the snap arithmetic assumes.
            mParam.gravity = Gravity.LEFT|Gravity.TOP;
            mParam.width = WindowManager.LayoutParams.WRAP_CONTENT;
            mParam.height = WindowManager.LayoutParams.WRAP_CONTENT;
            this.setImageResource(resId);
            this.setPadding(20, 20, 20, 20);
            mParam.x = x + 40;


            sDisplaySize = new Point();

            int height;
            int width;
            // In landscape the display dimensions are read into swapped variables, and
            // sDisplaySize below swaps them back. mTitleHeight comes off the y extent in both.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                height = mWm.getDefaultDisplay().getWidth();
                width = mWm.getDefaultDisplay().getHeight();
            } else {
                width = mWm.getDefaultDisplay().getWidth();
                height = mWm.getDefaultDisplay().getHeight();
            }

	    boolean isFullSceen = true;
            // A context that is not an Activity is treated as full screen, which leaves
            // mTitleHeight at 0.
            if (activity instanceof Activity) {
	        isFullSceen = (((Activity) activity).getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
            }
	    if (!isFullSceen) {
	    	// read the status bar height from the internal dimension resources
	    	Class<?> c = null;
	    	Object obj = null;
	    	Field field = null;
	    	try {
	    	    // The dimension id is looked up by reflection on the platform's internal R class;
	    	    // any exception is printed and ignored, and mTitleHeight stays 0.
	    	    c = Class.forName("com.android.internal.R$dimen");
	    	    obj = c.newInstance();
	    	    field = c.getField("status_bar_height");
	    	    int statusBarHeightId = Integer.parseInt(field.get(obj).toString());
	    	    mTitleHeight = getResources().getDimensionPixelSize(statusBarHeightId);
	    	} catch (Exception e) {
	    	    e.printStackTrace();
	    	}
	    }

            Log.i("FloatView", "window heigth : " + height);
            mParam.y = y + 40;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                sDisplaySize.x = height;
                sDisplaySize.y = width - mTitleHeight;
            } else {
                sDisplaySize.y = height - mTitleHeight;
                sDisplaySize.x = width;
            }

            setOnClickListener(clickListener);

            mWm.addView(this, mParam);
        }

        /**
         * Used when inflated from layout XML: no window is added and moveable stays false, so
         * touches get the default handling.
         */
        public FloatView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public FloatView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            init();
        }

        private void init() {

        }

        float lastX;
        float lastY;

        boolean isMoveing = false;
        @Override
        public boolean onTouchEvent(MotionEvent event) {

            if (!moveable) {
                return super.onTouchEvent(event);
            }

            // Both axes are in screen coordinates; y loses mTitleHeight so that it is in the same
            // frame as sDisplaySize.y, which the snapping compares it against.
            x = event.getRawX();
            y = event.getRawY() - mTitleHeight;
            switch (event.getAction()) {
                // Each move places the window so the grab point stays under the finger, with no
                // bounds check until release.
                case MotionEvent.ACTION_MOVE:
                    updateViewPosition();
                    isMoveing = true;
                    break;
                case MotionEvent.ACTION_DOWN:
                    mTouchStartX = event.getX();
                    mTouchStartY = event.getY();
                    startX = event.getRawX();
                    startY = event.getRawY();
                    mDownTime = System.currentTimeMillis();
                    // Each new touch brings opacity back to full, undoing the faded look of a view
                    // parked at an edge.
                    this.setAlpha(1.0f);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    // Top-left corner the window would have if left where it was dropped.
                    int paramX = (int) (x - mTouchStartX);
                    int paramY = (int) (y - mTouchStartY);
                    boolean alfta = false;
                    // Take sDisplaySize 1080x1800 and a 100x100 view: x from 100 to 930 with y
                    // from 50 to 1650 keeps the drop point at full opacity, and anything else
                    // parks the window half off screen at 0.4 opacity.
                    if (paramX >= getWidth() && paramX <= sDisplaySize.x - 3 * getWidth()/2) {
                        if (paramY >= getHeight()/2 && paramY <= sDisplaySize.y - 3 *getHeight()/2) {
                            mParam.x = paramX;
                            mParam.y = paramY;
                        } else {
                            alfta = true;
                            // Only y is out of range here: above the range the view goes to
                            // -height/2, half off the top, and below it to sDisplaySize.y -
                            // height/2, which is 1750 in the example.
                            if (paramY < getHeight()) {
                                mParam.x = paramX;
                                mParam.y = -getHeight()/2;
                            } else {
                                mParam.x = paramX;
                                mParam.y = sDisplaySize.y - getHeight()/2;
                            }
                        }
                    } else {
                        alfta = true;
                        // An out-of-range x is handled first: the view is parked half off the left
                        // edge (-50 in the example) or the right edge (1080 - 50 = 1030), and
                        // paramY is kept as dropped.
                        if (paramX < getWidth()) {
                            paramX = -getWidth()/2;
                        } else {
                            paramX = sDisplaySize.x - getWidth()/2;
                        }
                        mParam.x = paramX;
                        mParam.y = paramY;
                    }

                    if (alfta) {
                        this.setAlpha(0.4f);
                    } else {
                        this.setAlpha(1.0f);
                    }

                    mWm.updateViewLayout(this, mParam);
                    // A release counts as a click only within 800 ms of ACTION_DOWN, after less
                    // than 10 pixels of raw movement on each axis, and when the view is not parked
                    // at an edge. Because this handler returns true and skips the default
                    // handling, performClick here is how a moveable view reaches its click
                    // listener.
                    if (System.currentTimeMillis() - mDownTime < 800
                            && Math.abs(startX - lastX) < 10
                            && Math.abs(startY - lastY) < 10
                            && alfta == false) {
                        performClick();
                    }

                    isMoveing = false;


                    break;
            }
            return true;
        }

        private void updateViewPosition() {
            mParam.x = (int) (x - mTouchStartX);
            mParam.y = (int) (y - mTouchStartY);
            mWm.updateViewLayout(this, mParam);
        }

    /**
     * Places the window at absolute offsets, without the edge snapping or opacity change done
     * after a drag.
     */
    public void updatePosition(int x, int y) {
        mParam.x = x;
        mParam.y = y;
        mWm.updateViewLayout(this, mParam);
    }

    /**
     * Removes the window that the full constructor added.
     */
    public void onDestroy() {
        mWm.removeView(this);
    }
}
