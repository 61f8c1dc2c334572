/*
 * Checks the number on Next against the pattern of the chosen country, then sends a
 * PhoneVerification.GenerateRequest with target REGISTER through one reused SMSSentNewRequest. The
 * callback hides the loading view. It then either adds RegisterSecurityFragment with the phone,
 * country code and reference code, or shows a toast picked from the response code. Tapping the
 * country row opens RegisterCountryFragment, whose callback replaces the code and clears the typed
 * number. The request callback is unregistered in onDestroy.
 */
package com.quadara.elnolin.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.quadara.elnolin.android.entity.Country;
import com.quadara.elnolin.android.request.BaseRequest;
import com.quadara.elnolin.android.request.ElnolinEventCode;
import com.quadara.elnolin.android.request.SMSSentNewRequest;
import com.quadara.elnolin.android.sdk.R;
import com.quadara.elnolin.android.utils.CountryManager;
import com.quadara.elnolin.android.utils.ResponseUtils;
import com.quadara.elnolin.android.utils.Tools;
import com.quadara.elnolin.android.widget.CustomButton2View;
import com.quadara.elnolin.android.widget.CustomEditText;
import com.quadara.elnolin.android.widget.CustomTextView;
import com.quadara.elnolin.commons.http.entity.DataResponse;
import com.quadara.elnolin.commons.http.entity.PhoneVerification;

import java.util.List;
import java.util.regex.Pattern;

/**
 * First step of phone registration: country code and number, checked as LoginFragment checks
 * them. The SMS code is sent, and RegisterSecurityFragment takes the number and the reply's
 * reference code.
 */
public class RegisterPhoneFragment extends Fragment implements View.OnClickListener {

    private CustomTextView mTxtCountryCode;
    private CustomEditText mEditPhone;
    private CustomButton2View mBtnNext;
    private View mLoadView;
    /**
     * Starts from the default_country_code string and changes only through the country picker's
     * callback.
     */
    private String mCountryCode;
    /**
     * Set only when a number passes isValid, so the callback forwards the number that was sent,
     * not later edits.
     */
    private String mPhone;
    /**
     * Built on the first valid Next and reused, with smsSentCallback registered on it just once.
     */
    private SMSSentNewRequest mSMSSentReq;

    private BaseRequest.Callback smsSentCallback = new BaseRequest.Callback() {
        @Override
        public void onSuccess() {
            // Null once the fragment is detached; the result is then dropped and the views are
            // left as they were.
            FragmentActivity at = getActivity();
            if (at != null) {
                hideLoading();
                // The response is cast to a DataResponse of GenerateResponse, and the cast is not
                // checked at run time.
                DataResponse<PhoneVerification.GenerateResponse> response = (DataResponse<PhoneVerification.GenerateResponse>) mSMSSentReq.getResponse();
                Bundle bundle = new Bundle();
                bundle.putString("phone_number", mPhone);
                bundle.putString("country_code", mCountryCode);
                // A reply without data passes a null reference code on.
                bundle.putString("bundle_security_code", response.getData() == null ? null : response.getData().getReferenceCode());
                // The next screen reads the three keys set above.
                FragmentSwitcher.addFragment(at, RegisterSecurityFragment.class, RegisterPhoneFragment.this, bundle);
            }
        }

        @Override
        public void onFail(int code) {
            FragmentActivity at = getActivity();
            if (at != null) {
                hideLoading();
                // No response at all gives a generic message, ACCOUNT_ALREADY_EXIST gives the
                // phone-already-used message, and any other code goes through
                // ResponseUtils.mappingCode.
                if (mSMSSentReq.getResponse() == null) {
                    Toast.makeText(at, R.string.something_wrong, Toast.LENGTH_LONG).show();
                } else if (mSMSSentReq.getResponse().getCode() == ElnolinEventCode.ACCOUNT_ALREADY_EXIST.getCode()) {
                    Toast.makeText(at, R.string.phone_already_used, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(at, ResponseUtils.mappingCode(at, mSMSSentReq.getResponse().getCode()), Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_phone, container, false);
        mTxtCountryCode = (CustomTextView) view.findViewById(R.id.txt_country_code);
        mEditPhone = (CustomEditText) view.findViewById(R.id.edit_phone);
        mBtnNext = (CustomButton2View) view.findViewById(R.id.btn_next);
        mLoadView = view.findViewById(R.id.register_loading);
        mCountryCode = getString(R.string.default_country_code);
        mTxtCountryCode.setText(mCountryCode);
        view.findViewById(R.id.layout_phone).setOnClickListener(this);
        view.findViewById(R.id.image_back).setOnClickListener(this);
        mBtnNext.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Every click hides the keyboard first, whichever view was tapped.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditPhone.getWindowToken(), 0);
        if (v.getId() == R.id.layout_phone) {
            Bundle bundle = new Bundle();
            bundle.putString("country_code", mCountryCode);
            RegisterCountryFragment fragment = FragmentSwitcher.addFragment(getActivity(), RegisterCountryFragment.class, this, bundle);
            // The callback is set on the fragment returned by addFragment. A new code clears the
            // number, since it was typed for the old country's pattern.
            fragment.register(new RegisterCountryFragment.onChangeCountryCodeCallback() {
                @Override
                public void onChangeCountryCode(String countryCode) {
                    mCountryCode = countryCode;
                    mTxtCountryCode.setText(countryCode);
                    mEditPhone.setText("");
                }
            });
        } else if (v.getId() == R.id.btn_next) {
            // Trimmed before both the check and the send, so the sent number has no outer spaces.
            String phone = mEditPhone.getText().toString().trim();
            if (!isValid(phone)) {
                Tools.showToast(getActivity(), R.string.phone_format_invalid);
                return;
            }
            mPhone = phone;
            showLoading();
            if (mSMSSentReq == null) {
                mSMSSentReq = new SMSSentNewRequest();
                mSMSSentReq.register(smsSentCallback);
            }
            // A fresh request body for each click, so a second Next with another number sends the
            // new one.
            PhoneVerification.GenerateRequest request = new PhoneVerification.GenerateRequest();
            request.setTarget(PhoneVerification.Target.REGISTER);
            request.setCountryCode(mCountryCode);
            request.setPhoneNumber(mPhone);
            mSMSSentReq.setRequest(request);
            // The answer comes through smsSentCallback, and the loading view stays until then.
            mSMSSentReq.run();
        } else if (v.getId() == R.id.image_back) {
            getActivity().onBackPressed();
        }
    }

    /**
     * The number must match the pattern of the first country with the chosen code, as in
     * LoginFragment.isValid.
     */
    private boolean isValid(String phone) {
        // Only the first country with the chosen code counts, and its pattern is compiled on each
        // call. Example: code "+62" picks the first "+62" entry, and the number passes if find()
        // locates a match anywhere in it. A code with no entry gives false, and the caller shows
        // phone_format_invalid.
        List<Country> countries = CountryManager.getCountryList(getContext());
        for (Country country : countries) {
            if (country.getCountryCode().equals(mCountryCode)) {
                return Pattern.compile(country.getCountryPhoneMatch()).matcher(phone).find();
            }
        }
        return false;
    }

    private void showLoading() {
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift.
        mBtnNext.setVisibility(View.INVISIBLE);
        mLoadView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        mBtnNext.setVisibility(View.VISIBLE);
        mLoadView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        // Null if no valid Next was ever pressed; otherwise the callback is dropped so a late
        // answer does not reach this fragment.
        if (mSMSSentReq != null) {
            mSMSSentReq.unregister(smsSentCallback);
        }
        super.onDestroy();
    }
}
