/*
 * Guest account login form with an account field, a password field, a login button and a loading
 * overlay. Both text watchers clear any error colouring and call verifyLoginBtn, which enables the
 * button only when both lengths pass. A login click shows the overlay and sends a GUEST-type
 * LoginRequest with the typed id and password. It also tells the host Elnolin2Activity that login
 * has started. The callback hides the overlay. On success it switches to UserInfoFragment and
 * finishes the activity; on failure it shows a toast.
 */
package com.quadara.elnolin.android.fragment;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadara.elnolin.android.Elnolin2Activity;
import com.quadara.elnolin.android.database.SharedPref;
import com.quadara.elnolin.android.request.BaseRequest;
import com.quadara.elnolin.android.request.LoginRequest;
import com.quadara.elnolin.android.request.ElnolinEventCode;
import com.quadara.elnolin.android.sdk.R;
import com.quadara.elnolin.android.utils.DrawableColorUtil;
import com.quadara.elnolin.android.utils.Tools;
import com.quadara.elnolin.android.widget.CustomButton2View;
import com.quadara.elnolin.android.widget.CustomEditText;

public class GuestAccountLoginFragment extends Fragment implements View.OnClickListener {

    private CustomButton2View mBtnLogin;
    private CustomEditText mEditAccept;
    private CustomEditText mEditPassword;
    /**
     * Minimum trimmed password length that verifyLoginBtn accepts.
     */
    private int PWD_MIN = 6;
    private boolean isLoading;
    /**
     * When true, the next edit of the account field restores its normal text colour and clears
     * this flag.
     */
    private boolean isPhoneWrong;
    /**
     * Same role as isPhoneWrong, for the password field.
     */
    private boolean isPasswordWrong;
    private String mPsw;
    private String mAccount;
    /**
     * Created on the first login attempt and reused for later ones.
     */
    private LoginRequest mLoginRequest;
    private View mLoadView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guest_login, container, false);
        // The width is the screen width minus the margin on both sides. For example, a 1080 px
        // screen with a 32 px margin gives 1016.
        view.setMinimumWidth(Tools.getDisplaySize(getContext()).x - getResources().getDimensionPixelSize(R.dimen.margin) * 2);
        mBtnLogin = (CustomButton2View) view.findViewById(R.id.btn_login);
        mEditAccept = (CustomEditText) view.findViewById(R.id.edit_phone);
        mEditPassword = (CustomEditText) view.findViewById(R.id.edit_password);
        mEditAccept.setHint(getResources().getString(R.string.account));
        mEditPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mLoadView = view.findViewById(R.id.login_loading);

        mBtnLogin.setOnClickListener(this);

        // A StateListDrawable uses the first entry whose states match. The disabled entry is added
        // first, so a disabled button keeps the hollow grey look even while pressed. The empty
        // state array added last is the fallback.
        StateListDrawable loginStateList = new StateListDrawable();
        Drawable nextNormalDrawable = DrawableColorUtil.getInstance(getContext()).getRoundColorDrawable(R.color.primary, R.dimen.padding_25dp);
        Drawable nextClickDrawable = DrawableColorUtil.getInstance(getContext()).getRoundColorDrawable(R.color.primary_dark, R.dimen.padding_25dp);
        Drawable nextEnableDrawable = DrawableColorUtil.getInstance(getContext()).getHollowRoundColorDrawable(R.color.text_grep_cool, R.dimen.padding_1dp, R.dimen.padding_25dp, 0);
        loginStateList.addState(new int[]{-android.R.attr.state_enabled}, nextEnableDrawable);
        loginStateList.addState(new int[]{android.R.attr.state_pressed}, nextClickDrawable);
        loginStateList.addState(new int[0], nextNormalDrawable);
        view.findViewById(R.id.image_back).setOnClickListener(this);

        // View.setBackground is only available from API 16.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mBtnLogin.setBackground(loginStateList);
        } else {
            //noinspection deprecation
            mBtnLogin.setBackgroundDrawable(loginStateList);
        }
        // Starts disabled because both fields start empty. The text watchers enable it once
        // verifyLoginBtn passes.
        mBtnLogin.setEnabled(false);
        mBtnLogin.setTextColor(ContextCompat.getColor(getContext(), R.color.text_grep_cool));

        mEditAccept.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isPhoneWrong) {
                    isPhoneWrong = false;
                    mEditAccept.setTextColor(ContextCompat.getColor(getContext(), R.color.text_content));
                }
                verifyLoginBtn();
            }
        });

        mEditPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isPasswordWrong) {
                    isPasswordWrong = false;
                    mEditPassword.setTextColor(ContextCompat.getColor(getContext(), R.color.text_content));
                }
                verifyLoginBtn();
            }
        });

        return view;
    }


    @Override
    public void onClick(View v) {
        // The back arrow hands over to the activity's normal back handling, which can pop this
        // fragment off the back stack.
        if (v.getId() == R.id.image_back) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        } else if (v.getId() == R.id.btn_login) {
            String acc = mEditAccept.getText().toString();
            String psw = mEditPassword.getText().toString();

            // The check uses untrimmed text. doLogin, however, sends the trimmed values.
            if (!TextUtils.isEmpty(acc) && !TextUtils.isEmpty(psw)) {
                showLoading();
                doLogin();
                // Only an Elnolin2Activity host is told that login has started.
                if (getActivity() != null && getActivity() instanceof Elnolin2Activity)
                    ((Elnolin2Activity) getActivity()).SetStartLogin();

            }
        }
    }

    private void doLogin() {
        mPsw = mEditPassword.getText().toString().trim();
        mAccount = mEditAccept.getText().toString().trim();

        if (mLoginRequest == null) {
            mLoginRequest = new LoginRequest();
        }

        SharedPref.read("gust_uid", getContext().getApplicationContext());
        SharedPref.read("gust_token", getContext().getApplicationContext());
        LoginRequest.Request request = new LoginRequest.Request();
        request.type = LoginRequest.SdkLoginType.GUEST;
        request.id = mAccount;
        request.password = mPsw;
        // This guest path identifies the user by id and password and sends an empty token.
        request.token = "";
        // No previous uid is passed. The quick guest path in HomeFragment passes the stored uid
        // here instead.
        mLoginRequest.setRequest(request, (String)null);

        // The callback is registered before run so that the result reaches it.
        mLoginRequest.register(mLoginCallback);
        mLoginRequest.run();
    }

    protected void hideLoading() {
        mLoadView.setVisibility(View.GONE);
    }

    protected void showLoading() {
        mLoadView.setVisibility(View.VISIBLE);
    }


    /**
     * Results come back through these two methods, and both hide the overlay.
     */
    private BaseRequest.Callback mLoginCallback = new BaseRequest.Callback() {
        @Override
        public void onSuccess() {
            hideLoading();
            if (getActivity() != null) {
                // UserInfoFragment is placed in the container, and then the hosting activity is
                // closed.
                FragmentSwitcher.replaceFragment(getActivity(), UserInfoFragment.class, null);
                getActivity().finish();
            }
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


    /**
     * Both values are trimmed. The account needs more than 10 characters, so at least 11, and the
     * password needs at least PWD_MIN, which is 6. For example, an 11-character account with
     * password "123456" enables the button. A 10-character account keeps it disabled.
     */
    private void verifyLoginBtn() {
        String pwd = mEditPassword.getText().toString().trim();
        String acc = mEditAccept.getText().toString().trim();
        if (pwd.length() >= PWD_MIN && acc.length() > 10) {
            mBtnLogin.setEnabled(true);
            mBtnLogin.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        } else {
            mBtnLogin.setEnabled(false);
            mBtnLogin.setTextColor(ContextCompat.getColor(getContext(), R.color.text_grep_cool));
        }

        // An emptied password field goes back to the normal text colour.
        if (pwd.length() == 0) {
            mEditPassword.setTextColor(ContextCompat.getColor(getContext(), R.color.text_content));
        }

    }
}
