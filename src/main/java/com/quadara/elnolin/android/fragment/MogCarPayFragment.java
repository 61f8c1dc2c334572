/*
 * Collects a card number and checks that it has at least 16 characters after trimming. It then
 * asks the hosting Elnolin2Activity's activity cycle to create an order for the product whose id
 * and orgineId arrive in the fragment arguments. While the order is made, the send button is
 * blanked and disabled behind a loading view. The back button hides the keyboard, restores the
 * button and pops the fragment.
 */
package com.quadara.elnolin.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.quadara.elnolin.android.Elnolin2Activity;
import com.quadara.elnolin.android.ElnolinSdk2;
import com.quadara.elnolin.android.entity.ProductInfo;
import com.quadara.elnolin.android.sdk.R;
import com.quadara.elnolin.android.utils.Tools;
import com.quadara.elnolin.android.widget.CustomButton2View;
import com.quadara.elnolin.android.widget.CustomEditText;

public class MogCarPayFragment extends Fragment implements View.OnClickListener{
    private CustomButton2View mSend;
    private CustomEditText mEditCard;
    private View mLoadView;
    private String mCardNo;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_mogcarpay,container,false);
        mEditCard = (CustomEditText) v.findViewById(R.id.edit_card_no);
        mLoadView = v.findViewById(R.id.waitver_loading);
        mSend = (CustomButton2View) v.findViewById(R.id.btn_send);
        mSend.setOnClickListener(this);

        v.findViewById(R.id.image_back).setOnClickListener(this);

        return v;
    }

    /**
     * Blanking and disabling the button means a second tap cannot start another order while the
     * loading view shows.
     */
    private void showLoading(){
        mSend.setText("");
        mSend.setEnabled(false);
        mLoadView.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the button's original label and enables it. In this class, only the back button
     * calls it.
     */
    private void hideLoading(){
        mSend.setText(getResources().getString(R.string.ok));
        mSend.setEnabled(true);
        mLoadView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_send){
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEditCard.getWindowToken(), 0);
            // Only outer whitespace is trimmed, so inner spaces count toward the length. "1234
            // 5678 9012 345" is 18 characters and passes, while 15 digits fail with a toast.
            mCardNo = mEditCard.getText().toString().trim();
            if(mCardNo == null || mCardNo.length()<16){
                Tools.showToast(getActivity(),getString(R.string.card_wrong));
                return;
            }
            Bundle bundle = getArguments();
            // Requires arguments holding productId and orgineId. The order is created through the
            // hosting Elnolin2Activity.
            int productid = bundle.getInt("productId");
            String orgineId = bundle.getString("orgineId");
            // A missing "productId" reads as 0 and a missing "orgineId" as null. The product is
            // looked up by id in the ElnolinSdk2 singleton.
            ProductInfo info = ElnolinSdk2.getInstance().getProductInfo(productid);
            ((Elnolin2Activity)getActivity()).getActivityCycle().createOrder(info,orgineId,mCardNo);
            // Loading starts after the order request is made. No code in this class hides it again
            // except the back button.
            showLoading();
        } else if(R.id.image_back == v.getId()){
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEditCard.getWindowToken(), 0);
            hideLoading();
            getActivity().onBackPressed();
        }
    }
}
