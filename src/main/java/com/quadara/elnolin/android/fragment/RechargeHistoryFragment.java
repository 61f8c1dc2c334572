/*
 * Shows the user's payment history in a vertical RecyclerView. onCreateView builds the list and
 * empty view, then starts a GetPayHistoryRequest carrying the current access token. The shared
 * callback passes the response list, or null on failure, to setData. setData swaps the adapter's
 * backing list and shows the empty view when there is nothing to list. onDestroyView unregisters
 * the callback from the request.
 */
package com.quadara.elnolin.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadara.elnolin.android.ElnolinSdk2;
import com.quadara.elnolin.android.request.BaseRequest;
import com.quadara.elnolin.android.request.GetPayHistoryRequest;
import com.quadara.elnolin.android.sdk.R;
import com.quadara.elnolin.android.utils.TimestampUtils;
import com.quadara.elnolin.android.utils.Tools;
import com.quadara.elnolin.android.widget.CustomTextView;

import java.util.ArrayList;
import java.util.List;

public final class RechargeHistoryFragment extends Fragment {
    private GetPayHistoryRequest mGetPayHistoryRequest;
    private List<GetPayHistoryRequest.Response.History> mList;
    private View emptyView;
    private MyAdapter mAdapter;


    /**
     * A success reads the list from the stored request's response. A failure passes null, so the
     * empty view appears.
     */
    private BaseRequest.Callback mCallback = new BaseRequest.Callback() {
        @Override
        public void onSuccess() {
            if(mGetPayHistoryRequest !=null){
               setData(mGetPayHistoryRequest.getResponse().getData().list);
            }
        }

        @Override
        public void onFail(int code) {
            setData(null);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recharge_history,container,false);
        emptyView = view.findViewById(R.id.empty_view);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_history);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        mAdapter = new MyAdapter();
        recyclerView.setAdapter(mAdapter);

        view.findViewById(R.id.image_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        // The request starts only after the adapter and emptyView exist, because the callback
        // touches both. The token comes from the ElnolinSdk2 singleton.
        mGetPayHistoryRequest = new GetPayHistoryRequest();
        GetPayHistoryRequest.Request request = new GetPayHistoryRequest.Request();
        request.token = ElnolinSdk2.getInstance().getAccessToken().getToken();
        mGetPayHistoryRequest.setRequest(request);
        mGetPayHistoryRequest.register(mCallback);
        mGetPayHistoryRequest.run();
        return view;
    }

    /**
     * mList ends up pointing at the caller's list itself, or at null. For example, 3 entries hide
     * the empty view, while null or an empty list shows it and gives the adapter 0 rows.
     */
    private void setData(List<GetPayHistoryRequest.Response.History> data){
        if(mList == null){
            mList = new ArrayList<>();
        } else {
            mList.clear();
        }

        mList = data;
        mAdapter.notifyDataSetChanged();

        if(data == null || data.size() ==0){
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Reads mList directly, so setData followed by notifyDataSetChanged is enough to refresh the
     * rows.
     */
    private class MyAdapter extends RecyclerView.Adapter{
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyHolder(LayoutInflater.from(getContext()).inflate(R.layout.adapter_item_history,parent,false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if(holder instanceof MyHolder){
                MyHolder myHolder = (MyHolder) holder;
                GetPayHistoryRequest.Response.History history = mList.get(position);
                // The price is turned into a string by concatenation before Tools.getDecimalCoins
                // formats it, and cts is formatted by TimestampUtils.
                myHolder.mTxtCoins.setText(Tools.getDecimalCoins(history.price+""));
                myHolder.mTxtName.setText(history.name);
                myHolder.mTxtTime.setText(TimestampUtils.getHistoryTime(history.cts));
            }
        }

        @Override
        public int getItemCount() {
            // A null list, such as after a failed request, counts as zero rows.
            return mList!=null?mList.size():0;
        }

        private class MyHolder extends RecyclerView.ViewHolder{
            public CustomTextView mTxtCoins;
            public CustomTextView mTxtTime;
            public CustomTextView mTxtName;
            public MyHolder(View itemView) {
                super(itemView);
                mTxtCoins = (CustomTextView) itemView.findViewById(R.id.txt_coins);
                mTxtTime = (CustomTextView) itemView.findViewById(R.id.txt_time);
                mTxtName = (CustomTextView) itemView.findViewById(R.id.txt_name);
            }
        }
    }

    /**
     * Removes mCallback from the request before the base class tears down the views.
     */
    @Override
    public void onDestroyView() {
        if(mGetPayHistoryRequest != null){
            mGetPayHistoryRequest.unregister(mCallback);
        }
        super.onDestroyView();
    }
}
