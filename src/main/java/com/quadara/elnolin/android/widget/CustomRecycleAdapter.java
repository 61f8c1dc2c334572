/*
 * Holds the context for subclasses. After destroy() mContext is null, so subclass code that runs
 * later must not use it.
 */
package com.quadara.elnolin.android.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

/**
 * Base of the SDK's list adapters: keeps the context, and lets a screen drop its references
 * through destroy().
 */
public abstract class CustomRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context mContext;

    public CustomRecycleAdapter(Context context) {
        mContext = context;
    }

    public void destroy() {
        mContext = null;
    }
}
