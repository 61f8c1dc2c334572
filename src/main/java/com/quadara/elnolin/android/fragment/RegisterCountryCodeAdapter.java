/*
 * Backs a country picker list. Each row shows a country name with the current search text
 * highlighted through SpannableUtils, the country's code, and a marker on the row whose code
 * equals mLastCode. Tapping a row hands its Country to the OnItemClickListener. setNewDate
 * replaces the data and the search term together, then refreshes every row.
 */
package com.quadara.elnolin.android.fragment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadara.elnolin.android.entity.Country;
import com.quadara.elnolin.android.sdk.R;
import com.quadara.elnolin.android.utils.SpannableUtils;
import com.quadara.elnolin.android.widget.CustomRecycleAdapter;

import java.util.ArrayList;
import java.util.List;

public class RegisterCountryCodeAdapter extends CustomRecycleAdapter {

    /**
     * Starts as an empty list, so getItemCount works before setNewDate is called.
     */
    List<Country> mData = new ArrayList<>();
    /**
     * Passed to SpannableUtils.genSpannableLow as the text to highlight in each name. The empty
     * default is used until setNewDate sets it.
     */
    public String mSearchId = "";
    /**
     * Compared with each row's code using equals. A null value marks no row.
     */
    public String mLastCode;

    private OnItemClickListener mOnItemClickListener;

    public RegisterCountryCodeAdapter(Context context, OnItemClickListener listener) {
        super(context);
        mOnItemClickListener = listener;
    }

    /**
     * Drops the listener and context. After this, row clicks are ignored through the null check in
     * the click handler.
     */
    @Override
    public void destroy() {
        mOnItemClickListener = null;
        mContext = null;
    }


    public void setLastCode(String lastCode) {
        mLastCode = lastCode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_country, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;

            itemHolder.mCountryName.setText(SpannableUtils.genSpannableLow(mContext, mData.get(position).getCountryName(), mSearchId, R.color.text_primary));
            // Each bind captures its own Country, so a recycled row reports the country it
            // currently shows. Rebinding replaces the click listener.
            final Country bean = mData.get(position);
            itemHolder.mCountryCode.setText(mData.get(position).getCountryCode());
            // Both visibilities are set because holders are recycled and may still show the marker
            // from an earlier row.
            if (mData.get(position).getCountryCode().equals(mLastCode)) {
                itemHolder.mCountryState.setVisibility(View.VISIBLE);
            } else {
                itemHolder.mCountryState.setVisibility(View.INVISIBLE);
            }


            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(bean);
                    }
                }
            });
        }
    }


    /**
     * Keeps the caller's list rather than a copy, and redraws all rows.
     */
    public void setNewDate(List<Country> data, String searchId) {
        mSearchId = searchId;
        this.mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView mCountryName;
        TextView mCountryCode;
        ImageView mCountryState;

        public ItemViewHolder(View view) {
            super(view);
            mCountryName = (TextView) view.findViewById(R.id.country_name);
            mCountryCode = (TextView) view.findViewById(R.id.country_code);
            mCountryState = (ImageView) view.findViewById(R.id.country_code_state);
            // The marker starts hidden, and onBindViewHolder shows it only for the mLastCode row.
            mCountryState.setVisibility(View.INVISIBLE);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Country bean);
    }

}
