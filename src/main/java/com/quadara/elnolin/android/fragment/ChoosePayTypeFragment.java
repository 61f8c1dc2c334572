/*
 * Shows the payment methods offered for one product and starts an order with the one the user
 * picks. onCreateView reads the request kind from the data parcelable in the arguments. It then
 * scans the SDK product list for entries that match either a Google product id or a coin type. For
 * each match it stores the ProductInfo in the field for that payment type and shows that method's
 * button. onClick maps the pressed button to its stored ProductInfo, and createOrder finishes the
 * host activity before passing mOrigenId and the product to ElnolinSdk2.createOrder.
 */
package com.quadara.elnolin.android.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadara.elnolin.android.Elnolin2Activity;
import com.quadara.elnolin.android.ElnolinSdk2;
import com.quadara.elnolin.android.entity.ProductInfo;
import com.quadara.elnolin.android.sdk.R;
import com.quadara.elnolin.android.utils.DrawableColorUtil;
import com.quadara.elnolin.android.utils.PayUtils;

import java.util.List;

public class ChoosePayTypeFragment extends Fragment implements View.OnClickListener{
    /**
     * Name of the last matching product, shown in mPriceTitle. It stays null if nothing matched.
     */
    private String mTitle;
    /**
     * Read from the payment2_orgineId argument and passed unchanged to the SDK order call.
     */
    private String mOrigenId;
    private TextView mPriceTitle;
    private View mPayBySms;
    private View mPayByGoogle;
    private View mPayByMog;
    private View mPayByATM;
    private View mPayByOTC;
    private View mPayByCodapay;
    private View mBack;
    private View mPayByBank;
    /**
     * One slot per payment type. A later matching product of the same type replaces an earlier
     * one, except for bank products that fail the county-code test. Each button is made visible
     * only in the same step that fills its slot.
     */
    private ProductInfo mGoogleProductInfo;
    private ProductInfo mSmsProductInfo;
    private ProductInfo mMogProductInfo;
    private ProductInfo mATMProductInfo;
    private ProductInfo mOTCProductInfo;
    private ProductInfo mCodapayProductInfo;
    private ProductInfo mBankProductInfo;
    private Handler mHandler;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pay, container, false);
        Bundle arguments = getArguments();
        // With no arguments there is nothing to show, so the activity is closed and no view is
        // returned.
        if(arguments == null){
            getActivity().finish();
            return null;
        }
        mHandler = new Handler();
        // Its type field decides whether products are matched by Google product id or by coin
        // type.
        Elnolin2Activity.ActivityBundle activityBundle= arguments.getParcelable("data");
        mOrigenId = arguments.getString("payment2_orgineId");
        initView(view);
        List<ProductInfo> productList = ElnolinSdk2.getInstance().getProductList();
        // With a null or empty list, no button is made visible and the title stays null.
        if(productList!=null&& productList.size()>0){
            for(ProductInfo info : productList){
                // type 8: product chosen by Google product id
                if (activityBundle.type==Elnolin2Activity.TYPE_ORDER_BY_GOOGLE_ID){
                    // Read again for every product. Products whose Google product id differs are
                    // skipped by continue and change neither the title nor any slot.
                    String mGoogleId = arguments.getString("payment2_googleId");
                    if(mGoogleId.equals(info.getGoogleProductID())){
                        mTitle = info.getName();
                    }else{
                        continue;
                    }
                    if(info.getType()== PayUtils.PAY_TYPE_GOOGLE){
                        mGoogleProductInfo = info;
                        mPayByGoogle.setVisibility(View.VISIBLE);
                    } else if(info.getType()== PayUtils.PAY_TYPE_SMS){
                        mPayBySms.setVisibility(View.VISIBLE);
                        mSmsProductInfo = info;
                    } else if(info.getType()== PayUtils.PAY_TYPE_MOG){
                        mPayByMog.setVisibility(View.VISIBLE);
                        mMogProductInfo = info;
                    } else if(info.getType()== PayUtils.PAY_TYPE_ATM){
                        mPayByATM.setVisibility(View.VISIBLE);
                        mATMProductInfo = info;
                    }else if(info.getType() == PayUtils.PAY_TYPE_OTC){
                        mPayByOTC.setVisibility(View.VISIBLE);
                        mOTCProductInfo = info;
                    }else if(info.getType() == PayUtils.PAY_TYPE_MANDIRI){
                        // A bank product whose country fits the county code (62 with IDR, 84 with
                        // VND) always takes the slot; any other bank product takes it only while
                        // the slot is empty. Example: with county code 62 and bank products VND
                        // then IDR, VND fills the empty slot and IDR then replaces it.
                        int countyCode = ElnolinSdk2.getInstance().getCountyCode();
                        if(countyCode == 62 && "IDR".equalsIgnoreCase(info.getCountry())){
                            mPayByBank.setVisibility(View.VISIBLE);
                            mBankProductInfo = info;
                        }else if(countyCode == 84 && "VND".equalsIgnoreCase(info.getCountry())){
                            mPayByBank.setVisibility(View.VISIBLE);
                            mBankProductInfo = info;
                        }else if(mBankProductInfo == null){
                            mPayByBank.setVisibility(View.VISIBLE);
                            mBankProductInfo = info;
                        }
                    }else if(info.getType() == PayUtils.PAY_TYPE_CODAPAY){
                        mPayByCodapay.setVisibility(View.VISIBLE);
                        mCodapayProductInfo = info;
                    }
                // type 9: product chosen by coin type
                }else if (activityBundle.type==Elnolin2Activity.TYPE_ORDER_BY_COIN_TYPE){
                    // getInt returns 0 when payment2_coinType is absent, so in that case only
                    // products with coin type 0 match.
                    int coinType = arguments.getInt("payment2_coinType");
                    if(coinType == info.getCoinType()){
                        mTitle = info.getName();
                    }else{
                        continue;
                    }
                    if(info.getType()== PayUtils.PAY_TYPE_GOOGLE){
                        mGoogleProductInfo = info;
                        mPayByGoogle.setVisibility(View.VISIBLE);
                    } else if(info.getType()== PayUtils.PAY_TYPE_SMS){
                        mPayBySms.setVisibility(View.VISIBLE);
                        mSmsProductInfo = info;
                    } else if(info.getType()== PayUtils.PAY_TYPE_MOG){
                        mPayByMog.setVisibility(View.VISIBLE);
                        mMogProductInfo = info;
                    } else if(info.getType()== PayUtils.PAY_TYPE_ATM){
                        mPayByATM.setVisibility(View.VISIBLE);
                        mATMProductInfo = info;
                    }else if(info.getType() == PayUtils.PAY_TYPE_OTC){
                        mPayByOTC.setVisibility(View.VISIBLE);
                        mOTCProductInfo = info;
                    }else if(info.getType() == PayUtils.PAY_TYPE_CODAPAY){
                        mPayByCodapay.setVisibility(View.VISIBLE);
                        mCodapayProductInfo = info;
                    }else if(info.getType() == PayUtils.PAY_TYPE_MANDIRI){
                        int countyCode = ElnolinSdk2.getInstance().getCountyCode();
                        if(countyCode == 62 && "IDR".equalsIgnoreCase(info.getCountry())){
                            mPayByBank.setVisibility(View.VISIBLE);
                            mBankProductInfo = info;
                        }else if(countyCode == 84 && "VND".equalsIgnoreCase(info.getCountry())){
                            mPayByBank.setVisibility(View.VISIBLE);
                            mBankProductInfo = info;
                        }else if(mBankProductInfo == null){
                            mPayByBank.setVisibility(View.VISIBLE);
                            mBankProductInfo = info;
                        }
                    }
                }else{
                    // Any other bundle type closes the activity, once for each product in the
                    // list.
                    getActivity().finish();
                }
            }
        }
        mPriceTitle.setText(mTitle);
        return view;
    }

    private void initData() {

    }

    /**
     * Binds every button, gives each a half-circle background from DrawableColorUtil, and routes
     * all clicks to onClick. The Codapay button reuses the green OTC drawable.
     */
    private void initView(View view){

        mPayBySms =  view.findViewById(R.id.btn_choose_sms);
        mPayByGoogle = view.findViewById(R.id.btn_choose_google);
        mPayByMog = view.findViewById(R.id.btn_choose_balance);
        mPayByATM = view.findViewById(R.id.btn_choose_atm);
        mPayByOTC = view.findViewById(R.id.btn_choose_otc);
        mPayByBank = view.findViewById(R.id.btn_choose_bank);
        mPayByCodapay = view.findViewById(R.id.btn_choose_codapay);
        mBack = view.findViewById(R.id.image_back);
        mPriceTitle = (TextView) view.findViewById(R.id.txt_coins);
        Drawable roundColorDrawable_sms = DrawableColorUtil.getInstance(getContext()).getHalfCircleDrawable(R.color.yellow);
        Drawable roundColorDrawable_google = DrawableColorUtil.getInstance(getContext()).getHalfCircleDrawable(R.color.text_content);
        Drawable roundColorDrawable_mog = DrawableColorUtil.getInstance(getContext()).getHalfCircleDrawable(R.color.blue_dark);
        Drawable roundColorDrawable_atm = DrawableColorUtil.getInstance(getContext()).getHalfCircleDrawable(R.color.primary_dark);
        Drawable roundColorDrawable_otc = DrawableColorUtil.getInstance(getContext()).getHalfCircleDrawable(R.color.green);
        Drawable roundColorDrawable_bank = DrawableColorUtil.getInstance(getContext()).getHalfCircleDrawable(R.color.orange);
        mPayBySms.setBackgroundDrawable(roundColorDrawable_sms);
        mPayByGoogle.setBackgroundDrawable(roundColorDrawable_google);
        mPayByMog.setBackgroundDrawable(roundColorDrawable_mog);
        mPayByATM.setBackgroundDrawable(roundColorDrawable_atm);
        mPayByOTC.setBackgroundDrawable(roundColorDrawable_otc);
        mPayByBank.setBackgroundDrawable(roundColorDrawable_bank);
        mPayByCodapay.setBackgroundDrawable(roundColorDrawable_otc);
        mPayByGoogle.setOnClickListener(this);
        mPayBySms.setOnClickListener(this);
        mPayByMog.setOnClickListener(this);
        mPayByATM.setOnClickListener(this);
        mPayByOTC.setOnClickListener(this);
        mPayByBank.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mPayByCodapay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A payment button is visible only after its slot was filled, so any tapped payment button
        // passes a non-null product to createOrder.
        int id = v.getId();
        if (id == R.id.btn_choose_sms) {
            createOrder(mSmsProductInfo);
        } else if (id == R.id.btn_choose_google) {
            createOrder(mGoogleProductInfo);
        } else if (id == R.id.btn_choose_balance) {
            createOrder(mMogProductInfo);
        } else if (id == R.id.btn_choose_atm) {
            createOrder(mATMProductInfo);
        } else if (id == R.id.btn_choose_otc) {
            createOrder(mOTCProductInfo);
        } else if (id == R.id.btn_choose_bank) {
            createOrder(mBankProductInfo);
        } else if (id == R.id.btn_choose_codapay) {
            createOrder(mCodapayProductInfo);
        } else if (id == R.id.image_back) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }
    /**
     * The host activity is finished first. The SDK order call still runs even when getActivity()
     * is already null.
     */
    private void createOrder(ProductInfo info){
        if(getActivity()!=null){
            getActivity().finish();
        }
        ElnolinSdk2.getInstance().createOrder(mOrigenId,info);
    }

}
