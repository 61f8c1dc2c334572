/*
 * Home login screen with buttons for account login, phone registration, Facebook, quick guest
 * login and guest account login. The sub-screens are pushed with FragmentSwitcher.addFragment,
 * which hides this fragment and passes its own arguments, so the "binding_account" flag follows
 * the user. The quick guest button sends a GUEST-type LoginRequest built from the stored guest uid
 * and token and the previous uid. The shared callback hands success to the inherited
 * onLoginSuccess and hides the overlay. onDestroy unregisters that callback.
 */
package com.quadara.elnolin.android.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadara.elnolin.android.AccessToken;
import com.quadara.elnolin.android.Elnolin2Activity;
import com.quadara.elnolin.android.ElnolinSdk2;
import com.quadara.elnolin.android.database.SharedPref;
import com.quadara.elnolin.android.request.BaseRequest;
import com.quadara.elnolin.android.request.LoginRequest;
import com.quadara.elnolin.android.request.ElnolinEventCode;
import com.quadara.elnolin.android.sdk.R;
import com.quadara.elnolin.android.utils.DrawableColorUtil;
import com.quadara.elnolin.android.utils.Tools;
import com.quadara.elnolin.android.widget.CustomButton2View;

public final class HomeFragment extends BaseLoginFragment implements View.OnClickListener {

    private CustomButton2View mBtnGoLogin;
    private CustomButton2View mBtnFacebook;
    private CustomButton2View mBtnPhoneRegist;
    private CustomButton2View mBtnPay;
    private CustomButton2View mBtnGuestAccount;
    private View mLoadView;
    /**
     * Created on the first quick guest click and reused after that.
     */
    private LoginRequest mLoginRequest;

    /**
     * FragmentSwitcher creates fragments through Class.newInstance, which needs this public
     * no-argument constructor.
     */
    public HomeFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_login, container, false);
        mBtnGoLogin = (CustomButton2View) view.findViewById(R.id.btn_go_login);
        mBtnFacebook = (CustomButton2View) view.findViewById(R.id.btn_facebook_login);
        mBtnPhoneRegist = (CustomButton2View) view.findViewById(R.id.btn_phone_regist);
        mBtnPay = (CustomButton2View) view.findViewById(R.id.btn_phone_guest);
        mBtnGuestAccount = (CustomButton2View) view.findViewById(R.id.btn_guest_account);
        mLoadView = view.findViewById(R.id.login_loading);

        Drawable noStateDrawable = DrawableColorUtil.getInstance(getContext()).getClickableDrawable(
                DrawableColorUtil.getInstance(getContext()).getHalfCircleDrawableOffset(R.color.white, R.dimen.padding_1dp, 0),
                DrawableColorUtil.getInstance(getContext()).getHalfCircleDrawableOffset(R.color.grey_d7, R.dimen.padding_1dp, 0));

        Drawable fbDrawable = DrawableColorUtil.getInstance(getContext()).getClickableDrawable(
                DrawableColorUtil.getInstance(getContext()).getHalfCircleDrawable(R.color.facebook_blue),
                DrawableColorUtil.getInstance(getContext()).getHalfCircleDrawable(R.color.facebook_blue_50));


        Drawable phoneRegisterDrawable = DrawableColorUtil.getInstance(getContext()).getClickableDrawable(
                DrawableColorUtil.getInstance(getContext()).getHalfCircleDrawable(R.color.blue),
                DrawableColorUtil.getInstance(getContext()).getHalfCircleDrawable(R.color.blue_dark));

        Drawable phonePayDrawable = DrawableColorUtil.getInstance(getContext()).getClickableDrawable(
                DrawableColorUtil.getInstance(getContext()).getHalfCircleDrawable(R.color.just_play_yellow),
                DrawableColorUtil.getInstance(getContext()).getHalfCircleDrawable(R.color.grey_89));

        Drawable guestAccountDrawable = DrawableColorUtil.getInstance(getContext()).getClickableDrawable(
                DrawableColorUtil.getInstance(getContext()).getHalfCircleDrawable(R.color.just_play_yellow),
                DrawableColorUtil.getInstance(getContext()).getHalfCircleDrawable(R.color.grey_89));

        mBtnGoLogin.setOnClickListener(this);
        mBtnPhoneRegist.setOnClickListener(this);
        mBtnFacebook.setOnClickListener(this);
        mBtnPay.setOnClickListener(this);
        // Giving the overlay a click listener makes it clickable. Taps on it then match no branch
        // in onClick and do not reach the buttons underneath.
        mLoadView.setOnClickListener(this);
        mBtnGuestAccount.setOnClickListener(this);


        Bundle bundle = getArguments();
        boolean isbinding = false;

        if (bundle != null) {
            isbinding = bundle.getBoolean("binding_account");
        }

        // The guest account entry is removed while binding an account, or when the SDK's
        // guest-login hide state is set.
        if (isbinding || ElnolinSdk2.getInstance().getGuestLoginHideState()) {
            mBtnGuestAccount.setVisibility(View.GONE);
        }
        // The quick guest button is made INVISIBLE, keeping its layout space, when the current
        // token is of type "GUEST". It is visible when there is no token or the token has another
        // type.
        AccessToken token = ElnolinSdk2.getInstance().getAccessToken();
        if (token != null) {
            if ("GUEST".equals(token.getType())) {
                mBtnPay.setVisibility(View.INVISIBLE);
            } else {
                mBtnPay.setVisibility(View.VISIBLE);
            }
        } else {
            mBtnPay.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onClick(View v) {

        // The binding flag is read again on each click from the fragment's arguments.
        Bundle bundle = getArguments();
        boolean isbinding = false;

        if (bundle != null) {
            isbinding = bundle.getBoolean("binding_account");
        }


        if (v.getId() == R.id.btn_go_login) {
            // The same arguments are passed on, so the next screen sees the same binding flag.
            FragmentSwitcher.addFragment(getActivity(), LoginFragment.class, this, getArguments());
        } else if (v.getId() == R.id.btn_phone_regist) {
            FragmentSwitcher.addFragment(getActivity(), RegisterPhoneFragment.class, this, getArguments());
        } else if (v.getId() == R.id.btn_facebook_login) {
            // In binding mode the Facebook button calls the inherited bindingFaceBook. Otherwise
            // it starts a normal Facebook login and notifies an Elnolin2Activity host.
            if (isbinding) {
                bindingFaceBook();
            } else {
                clickFacebook();
                if (getActivity() != null && getActivity() instanceof Elnolin2Activity)
                    ((Elnolin2Activity) getActivity()).SetStartLogin();
            }
        } else if (v.getId() == R.id.btn_phone_guest) {
            showLoading();
            if (mLoginRequest == null) {
                mLoginRequest = new LoginRequest();
            }

            // The stored guest uid and token identify the guest. The stored "uid" is passed to
            // setRequest as the previous id.
            String id = SharedPref.read("gust_uid", getContext().getApplicationContext());
            String token = SharedPref.read("gust_token", getContext().getApplicationContext());
            String oldId = SharedPref.read("uid", getContext().getApplicationContext());
            LoginRequest.Request request = new LoginRequest.Request();
            request.type = LoginRequest.SdkLoginType.GUEST;
            request.id = id;
            request.token = token;
            mLoginRequest.setRequest(request, oldId);
            // Registration happens before run so the response reaches mLoginCallback.
            mLoginRequest.register(mLoginCallback);
            mLoginRequest.run();

            if (getActivity() != null && getActivity() instanceof Elnolin2Activity)
                ((Elnolin2Activity) getActivity()).SetStartLogin();
        } else if (v.getId() == R.id.btn_guest_account) {

            FragmentSwitcher.addFragment(getActivity(), GuestAccountLoginFragment.class, this, getArguments());
        }
    }

    @Override
    protected void hideLoading() {
        mLoadView.setVisibility(View.GONE);
    }

    @Override
    protected void showLoading() {
        mLoadView.setVisibility(View.VISIBLE);
    }

    @Override
    public void FragmentFinish() {

    }

    private BaseRequest.Callback mLoginCallback = new BaseRequest.Callback() {
        @Override
        public void onSuccess() {
            // Success processing runs first, and the overlay is hidden afterwards.
            onLoginSuccess();
            hideLoading();
        }

        @Override
        public void onFail(int code) {

            // The generic login-failed toast appears only when generalErrorCodeAndToast returns
            // false for the code.
            if (getActivity() != null && !ElnolinEventCode.generalErrorCodeAndToast(getActivity(), code)) {
                Tools.showToast(getActivity(), R.string.login_failed);
            }
            hideLoading();
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops a late response from calling back into this destroyed fragment,
        // whose overlay and activity the callback uses.
        if (mLoginRequest != null) {
            mLoginRequest.unregister(mLoginCallback);
        }
    }

    public interface OnHomeFragmentListener {
        void onStartHomeScreen();

        void onStopHomeScreen();
    }
}
