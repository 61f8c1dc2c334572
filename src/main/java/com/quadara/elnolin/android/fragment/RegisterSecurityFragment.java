/*
 * Runs the code-entry step of phone registration. It shows the phone number and keeps the submit
 * button disabled until at least four characters are typed. Submitting sends the phone, country,
 * reference code and entered code through an SMS verification request, and a valid result opens
 * RegisterProfileFragment with those values. A Handler-driven countdown keeps the resend link
 * disabled for a few seconds. Resending runs a generate request whose reply replaces the stored
 * reference code and restarts the countdown. Requests are created on first use with their
 * callbacks registered once, and onDestroy detaches those callbacks and the pending countdown
 * tick.
 */
package com.quadara.elnolin.android.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.quadara.elnolin.android.request.BaseRequest;
import com.quadara.elnolin.android.request.SMSSentNewRequest;
import com.quadara.elnolin.android.request.SMSVerificationRequest;
import com.quadara.elnolin.android.request.ElnolinEventCode;
import com.quadara.elnolin.android.sdk.R;
import com.quadara.elnolin.android.utils.DrawableColorUtil;
import com.quadara.elnolin.android.utils.ResponseUtils;
import com.quadara.elnolin.android.utils.Tools;
import com.quadara.elnolin.android.widget.CustomButton2View;
import com.quadara.elnolin.android.widget.CustomEditText;
import com.quadara.elnolin.android.widget.CustomTextView;
import com.quadara.elnolin.commons.http.entity.DataResponse;
import com.quadara.elnolin.commons.http.entity.PhoneVerification;

public class RegisterSecurityFragment extends Fragment implements View.OnClickListener {

    private CustomTextView mTxtPhone;

    private CustomTextView mTxtResend;
    private CustomEditText mEditSecurity;
    private CustomButton2View mBtnSubmit;
    private View mLoadResend;
    private View mLoadSubmit;
    /**
     * Submit background: grey hollow outline when disabled, primary_dark fill when selected,
     * primary fill in every other state.
     */
    private StateListDrawable mStateSubmit;

    /**
     * Seconds left before resend is enabled; initTime sets it to 5 and mRunnable decrements it
     * once per tick.
     */
    private int mResendTime;
    /**
     * Created on the first initTime call and reused after that; mRunnable reposts itself through
     * this handler.
     */
    private Handler mHandler;
    private Runnable mRunnable;

    private String mPhone;
    private String mCountry;
    private String mReferenceCode;
    /**
     * The code captured when submit is pressed, kept so the success callback can pass it to the
     * next fragment.
     */
    private String mVerificationCode;

    private SMSVerificationRequest mSMSVerReq;
    private SMSVerificationRequest.Request mSMSVerData;
    /**
     * Both methods check getActivity first, because a reply can arrive after the fragment has been
     * detached.
     */
    private BaseRequest.Callback smsVerCallback = new BaseRequest.Callback() {
        @Override
        public void onSuccess() {
            FragmentActivity at = getActivity();
            if(at != null) {
                hideSubmitLoading();
                DataResponse<PhoneVerification.ValidateResponse> response = (DataResponse<PhoneVerification.ValidateResponse>) mSMSVerReq.getResponse();
                // Only a response whose data reports valid moves on; a null response, null data or
                // an invalid code all end in the same toast.
                if (response != null && response.getData() != null && response.getData().isValid()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("phone_number", mPhone);
                    bundle.putString("country_code", mCountry);
                    bundle.putString("bundle_security_code", mReferenceCode);
                    bundle.putString("phone_verificode",mVerificationCode);
                    // The bundle uses the same keys this fragment reads from its own arguments,
                    // plus the entered code under phone_verificode.
                    FragmentSwitcher.addFragment(at, RegisterProfileFragment.class, RegisterSecurityFragment.this, bundle);
                }else{
                    Toast.makeText(at, R.string.invalid_vercode, Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void onFail(int code) {
            FragmentActivity at = getActivity();
            if(at != null) {
                hideSubmitLoading();
                Toast.makeText(at, R.string.invalid_vercode, Toast.LENGTH_LONG).show();
            }
        }
    };

    private SMSSentNewRequest mSMSSentReq;
    private PhoneVerification.GenerateRequest mSMSSentData;
    private BaseRequest.Callback smsSentCallback = new BaseRequest.Callback() {
        @Override
        public void onSuccess() {
            hideResendLoading();
            DataResponse<PhoneVerification.GenerateResponse> mSMSSentResponse = (DataResponse<PhoneVerification.GenerateResponse>) mSMSSentReq.getResponse();
            // The new reference code replaces the one from the arguments, so the next submit and
            // the saved state both carry it.
            mReferenceCode = mSMSSentResponse.getData().getReferenceCode();
            // Disables resend again and restarts the countdown, so a fresh code cannot be
            // requested at once.
            initTime();
        }

        @Override
        public void onFail(int code) {
            FragmentActivity at = getActivity();
            if(at != null) {
                hideResendLoading();
                // The toast is chosen in order: no response gives the generic message, the
                // account-exists code gives the phone-already-used message, and any other code
                // gets the text ResponseUtils maps for it.
                if(mSMSSentReq.getResponse() == null){
                    Toast.makeText(at, R.string.something_wrong, Toast.LENGTH_LONG).show();
                }else if(mSMSSentReq.getResponse().getCode() == ElnolinEventCode.ACCOUNT_ALREADY_EXIST.getCode()){
                    Toast.makeText(at, R.string.phone_already_used, Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(at, ResponseUtils.mappingCode(at,mSMSSentReq.getResponse().getCode()), Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Saved state wins over arguments, so a recreated fragment keeps a reference code renewed
        // by a resend instead of the one it was first given.
        if(savedInstanceState != null){
            mPhone = savedInstanceState.getString("phone_number");
            mCountry = savedInstanceState.getString("country_code");
            mReferenceCode = savedInstanceState.getString("bundle_security_code");
        }else{
            mPhone = getArguments().getString("phone_number");
            mCountry = getArguments().getString("country_code");
            mReferenceCode = getArguments().getString("bundle_security_code");
        }

        View view = inflater.inflate(R.layout.fragment_register_security,container,false);
        // The minimum width is the display width less one margin on each side; for example, a 1080
        // px display with a 16 px margin gives 1048 px.
        view.setMinimumWidth(Tools.getDisplaySize(getContext()).x -
                getResources().getDimensionPixelSize(R.dimen.margin) * 2);

        initView(view);

        // The number is shown as "(country) number"; for example, country 1 and phone 5551234 give
        // "(1) 5551234".
        mTxtPhone.setText(getString(R.string.register_security_title,"("+mCountry+") "+mPhone));
        // Resend starts disabled, and initTime only enables it when the countdown reaches zero.
        mTxtResend.setEnabled(false);
        initTime();

        return view;
    }

    private void initView(View view){
        mTxtPhone = (CustomTextView) view.findViewById(R.id.txt_phone);
        mTxtResend = (CustomTextView) view.findViewById(R.id.txt_resend);
        mEditSecurity = (CustomEditText) view.findViewById(R.id.edit_security_code);
        mBtnSubmit = (CustomButton2View) view.findViewById(R.id.btn_submit);
        mLoadResend = view.findViewById(R.id.load_resend);
        mLoadSubmit = view.findViewById(R.id.load_submit);

        Drawable enableDrawable = DrawableColorUtil.getInstance(getContext())
                .getHollowRoundColorDrawable(R.color.grey_d7, R.dimen.padding_1dp, R.dimen.padding_24dp, 0);

        Drawable clickDrawable = DrawableColorUtil.getInstance(getContext()).getRoundColorDrawable(R.color.primary_dark, R.dimen.padding_24dp);
        Drawable normalDrawable = DrawableColorUtil.getInstance(getContext()).getRoundColorDrawable(R.color.primary, R.dimen.padding_24dp);

        // StateListDrawable uses the first entry that matches, so the disabled entry must come
        // before selected, and the empty state set must come last as the catch-all.
        mStateSubmit = new StateListDrawable();
        mStateSubmit.addState(new int[]{ - android.R.attr.state_enabled},enableDrawable);
        mStateSubmit.addState(new int[]{android.R.attr.state_selected}, clickDrawable);
        mStateSubmit.addState(new int[]{},normalDrawable);
        // setBackground exists only from API 16; older versions need the deprecated
        // setBackgroundDrawable.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            mBtnSubmit.setBackground(mStateSubmit);
            // The loading view gets the normal fill, so the spinner sits on the same shape as the
            // enabled button.
            mLoadSubmit.setBackground(normalDrawable);
        }else{
            mBtnSubmit.setBackgroundDrawable(mStateSubmit);
            mLoadSubmit.setBackgroundDrawable(normalDrawable);
        }
        mBtnSubmit.setEnabled(false);

        SpannableString ss = new SpannableString(getString(R.string.register_security_hint));
        // With dip set to true the hint is drawn at 18 dp, whatever the field's own text size is.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(18,true);
        ss.setSpan(ass,0,ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mEditSecurity.setHint(new SpannedString(ss));
        mEditSecurity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // If the entry had been flagged as wrong, the next edit clears the flag and
                // returns the text to black.
                if(isWrong){
                    isWrong = false;
                    mEditSecurity.setTextColor(ContextCompat.getColor(getContext(),R.color.black));
                }

                // Four characters is the threshold: "123" keeps the button disabled and "1234"
                // enables it. The isEnabled checks mean the text colour changes only when the
                // state flips.
                if(editable.length() >= 4){
                    if(!mBtnSubmit.isEnabled()){
                        mBtnSubmit.setEnabled(true);
                        mBtnSubmit.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
                    }
                }else{
                    if(mBtnSubmit.isEnabled()){
                        mBtnSubmit.setEnabled(false);
                        mBtnSubmit.setTextColor(ContextCompat.getColor(getContext(),R.color.grey_d7));
                    }
                }
            }
        });
        // Clearing the field runs the watcher with empty text, which leaves the button disabled.
        mEditSecurity.setText("");
        mBtnSubmit.setOnClickListener(this);
        mTxtResend.setOnClickListener(this);
        view.findViewById(R.id.image_back).setOnClickListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The reference code is saved so that a code renewed by a resend survives recreation.
        outState.putString("phone_number", mPhone);
        outState.putString("country_code", mCountry);
        outState.putString("bundle_security_code", mReferenceCode);
        super.onSaveInstanceState(outState);
    }

    private boolean isWrong;
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_submit){
            // The spinner replaces the button until smsVerCallback hides it again on success or
            // failure.
            showSubmitLoading();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEditSecurity.getWindowToken(), 0);
            // The request and its data object are built and the callback registered only once;
            // later submits just overwrite the fields and run the request again.
            if(mSMSVerReq == null || mSMSVerData == null) {
                mSMSVerReq = new SMSVerificationRequest();
                mSMSVerData = new SMSVerificationRequest.Request();
                mSMSVerReq.setRequest(mSMSVerData);
                mSMSVerReq.register(smsVerCallback);
            }

            // The code is read before the request fields are filled and is kept so the success
            // callback can forward it.
            mVerificationCode = mEditSecurity.getText().toString();

            mSMSVerData.phoneNumber = mPhone;
            mSMSVerData.countryCode = mCountry;
            mSMSVerData.referenceCode = mReferenceCode;
            mSMSVerData.verificationCode = mVerificationCode;
            mSMSVerReq.run();
        }else if(v.getId() == R.id.txt_resend){
            // The resend link stays hidden behind its spinner until smsSentCallback calls
            // hideResendLoading.
            showResendLoading();
            resendSMS();
        }else if(v.getId() == R.id.image_back){
            if(getActivity() != null) {
                getActivity().onBackPressed();
            }
        }
    }

    /**
     * Starting at 5, the ticks show 4, 3, 2, 1 and then 0 at about five seconds; the sixth tick
     * finds zero, shows the resend label and enables the link about six seconds after the call.
     */
    private void initTime(){
        mTxtResend.setEnabled(false);
        mResendTime = 5;
        // getString needs an attached fragment, so the label is set only while an activity is
        // present.
        if(getActivity() != null) {
            mTxtResend.setText(getString(R.string.register_resend_time, mResendTime));
        }
        if(mHandler == null){
            mHandler = new Handler();
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    // Once the fragment is detached, the tick does nothing and does not repost,
                    // which ends the countdown.
                    if(getActivity() != null) {
                        if (mResendTime > 0) {
                            mResendTime--;
                            mTxtResend.setText(getString(R.string.register_resend_time, mResendTime));
                            mHandler.postDelayed(mRunnable, 1000);
                        } else {
                            mTxtResend.setText(R.string.resend);
                            mTxtResend.setEnabled(true);
                        }
                    }
                }
            };
        }
        // The first tick runs one second after the initial label is shown.
        mHandler.postDelayed(mRunnable,1000);
    }

    private void resendSMS(){
        // The request is created on the first resend and its callback registered once; later
        // resends reuse it.
        if(mSMSSentData == null || mSMSSentReq == null){
            mSMSSentReq = new SMSSentNewRequest();
            mSMSSentData = new PhoneVerification.GenerateRequest();
            mSMSSentReq.setRequest(mSMSSentData);
            mSMSSentReq.register(smsSentCallback);
        }
        // The target marks this code as one for registration; country and phone are refreshed on
        // every resend.
        mSMSSentData.setTarget(PhoneVerification.Target.REGISTER);
        mSMSSentData.setCountryCode(mCountry);
        mSMSSentData.setPhoneNumber(mPhone);
        mSMSSentReq.run();
    }

    private void hideResendLoading(){
        mTxtResend.setVisibility(View.VISIBLE);
        mLoadResend.setVisibility(View.GONE);
    }

    private void showResendLoading(){
        mTxtResend.setVisibility(View.INVISIBLE);
        mLoadResend.setVisibility(View.VISIBLE);
    }

    private void hideSubmitLoading(){
        mBtnSubmit.setVisibility(View.VISIBLE);
        mLoadSubmit.setVisibility(View.GONE);
    }

    private void showSubmitLoading(){
        mBtnSubmit.setVisibility(View.INVISIBLE);
        mLoadSubmit.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        if(mHandler != null){
            // Removes any pending countdown tick so mRunnable does not run after the fragment is
            // destroyed.
            mHandler.removeCallbacks(mRunnable,null);
        }

        // Detaches the callbacks registered in onClick and resendSMS; each check skips a request
        // that was never created.
        if(mSMSVerReq != null){
            mSMSVerReq.unregister(smsVerCallback);
        }

        if(mSMSSentReq != null){
            mSMSSentReq.unregister(smsSentCallback);
        }

        super.onDestroy();
    }
}
