/*
 * Shows a login form with two account modes, phone and email, switched by two tab buttons. The
 * shared isEmail flag sets the account field's input type and hint, and picks the rule isValid
 * applies. Text watchers on both fields re-run verifyLoginBtn, so the login button is enabled only
 * while the account is non-empty and the password is long enough. A login click first checks the
 * account locally. A phone number is matched against the selected country's pattern from
 * CountryManager, and an email goes through ValidationUtils. Then startLogin or bindingElnolin
 * runs, chosen by the "binding_account" argument. The base class reports results back through
 * acceptWrong, passwordWrong, showLoading and hideLoading, and a field turned red stays red until
 * its next edit.
 */
package com.quadara.elnolin.android.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.quadara.elnolin.android.Elnolin2Activity;
import com.quadara.elnolin.android.entity.Country;
import com.quadara.elnolin.android.sdk.R;
import com.quadara.elnolin.android.utils.CountryManager;
import com.quadara.elnolin.android.utils.DrawableColorUtil;
import com.quadara.elnolin.android.utils.Tools;
import com.quadara.elnolin.android.widget.CustomButton2View;
import com.quadara.elnolin.android.widget.CustomEditText;
import com.quadara.elnolin.android.widget.CustomTextView;
import com.quadara.elnolin.commons.util.ValidationUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Login form that switches between phone and email accounts, checks the account format locally,
 * then calls startLogin or bindingElnolin.
 */
@SuppressWarnings("ConstantConditions")
public final class LoginFragment extends BaseLoginFragment implements View.OnClickListener {
    private final String TAG = getClass().getSimpleName();
    private CustomButton2View mBtnLogin;
    private CustomButton2View mBtnPhone;
    private CustomButton2View mBtnEmail;
    private CustomTextView mTxtCountryCode;
    private CustomEditText mEditAccept;
    private CustomEditText mEditPassword;
    private View mLayoutPhone;
    private View mLinePhone;
    private View mLineEmail;
    private ImageView mImgEmail;
    private ImageView mImgPwdHide;

    /**
     * True in email mode. initView sets it to true and then simulates a phone-tab click, so the
     * guard in clickPhone passes and the form starts in phone mode.
     */
    private boolean isEmail;
    /**
     * True while the password is masked. The eye icon branch in onClick flips it.
     */
    private boolean isHide;

    /**
     * Minimum trimmed password length that enables the login button. It stays 0 until onCreateView
     * reads it from resources after initView has run.
     */
    private int PWD_MIN;

    /**
     * Dial code used to pick the country's phone pattern in isValid. onCreateView replaces this
     * literal with the default_country_code resource, and setCountryCode replaces it again later.
     */
    private String mCountryCode = "+62";
    /**
     * Set only when phone validation succeeds, then passed to startLogin or bindingElnolin. In
     * email mode it keeps whatever value it held before.
     */
    private String mCountryPhone;

    private View mLoadingView;
    /**
     * These two flags record that a field is shown in red. The field's text watcher then restores
     * the normal colour on the first edit and clears the flag.
     */
    private boolean isPhoneWrong;
    private boolean isPasswordWrong;

    public static final int MSG_COUNTRY_INFO = 0x406;
    /**
     * Set and cleared by showLoading and hideLoading, and only when the loading view exists.
     */
    private boolean isLoading;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView runs before PWD_MIN is loaded. When its simulated phone click clears both
        // fields, verifyLoginBtn sees PWD_MIN = 0 and an empty account, so 0 >= 0 holds but 0 > 0
        // fails, and the button starts disabled.
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        initView(view);
        isHide = true;
        PWD_MIN = getResources().getInteger(R.integer.password_input_min);
        mCountryCode = getString(R.string.default_country_code);
        return view;
    }

    private void initView(View view) {
        mBtnLogin = (CustomButton2View) view.findViewById(R.id.btn_login);
        mLayoutPhone = view.findViewById(R.id.layout_phone);
        mTxtCountryCode = (CustomTextView) view.findViewById(R.id.txt_country_code);
        mEditAccept = (CustomEditText) view.findViewById(R.id.edit_phone);
        mBtnPhone = (CustomButton2View) view.findViewById(R.id.btn_phone);
        mBtnEmail = (CustomButton2View) view.findViewById(R.id.btn_email);
        mLineEmail = view.findViewById(R.id.line_email);
        mLinePhone = view.findViewById(R.id.line_phone);
        mImgEmail = (ImageView) view.findViewById(R.id.img_email);
        mEditPassword = (CustomEditText) view.findViewById(R.id.edit_password);
        mLoadingView = view.findViewById(R.id.login_loading);
        mImgPwdHide = (ImageView) view.findViewById(R.id.img_pwd_wrong);

        // Giving the overlay a click listener makes it clickable, so while it is visible it takes
        // taps itself. Its id matches no branch in onClick, so a tap only hides the keyboard.
        mLoadingView.setOnClickListener(this);
        view.findViewById(R.id.image_back).setOnClickListener(this);

        // A StateListDrawable uses the first state that matches. The disabled state comes first,
        // so a disabled button shows the grey hollow outline even when pressed. The empty state
        // array matches anything, so it must come last.
        final StateListDrawable loginStateList = new StateListDrawable();

        Drawable nextNormalDrawable = DrawableColorUtil.getInstance(getContext()).getRoundColorDrawable(R.color.primary,R.dimen.padding_25dp);
        Drawable nextClickDrawable = DrawableColorUtil.getInstance(getContext()).getRoundColorDrawable(R.color.primary_dark,R.dimen.padding_25dp);
        Drawable nextEnableDrawable = DrawableColorUtil.getInstance(getContext()).getHollowRoundColorDrawable(R.color.text_grep_cool, R.dimen.padding_1dp, R.dimen.padding_25dp,0);

        loginStateList.addState(new int[]{-android.R.attr.state_enabled}, nextEnableDrawable);
        loginStateList.addState(new int[]{android.R.attr.state_pressed}, nextClickDrawable);
        loginStateList.addState(new int[]{}, nextNormalDrawable);

        mEditAccept.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The red error colour is reset only on the first edit after an error. The button
                // state is re-evaluated on every edit.
                if (isPhoneWrong) {
                    isPhoneWrong = false;
                    mEditAccept.setTextColor(ContextCompat.getColor(getContext(), R.color.text_content));
                }
                verifyLoginBtn();
            }
        });

        mEditPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same reset as the account field: the first edit after a password error restores
                // the normal colour.
                if (isPasswordWrong) {
                    isPasswordWrong = false;
                    mEditPassword.setTextColor(ContextCompat.getColor(getContext(), R.color.text_content));
                }
                verifyLoginBtn();
            }
        });

        // setBackground exists only from API 16. Older devices fall back to the deprecated setter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mBtnLogin.setBackground(loginStateList);
        } else {
            //noinspection deprecation
            mBtnLogin.setBackgroundDrawable(loginStateList);
        }

        mLayoutPhone.setOnClickListener(this);
        mBtnPhone.setOnClickListener(this);
        mBtnEmail.setOnClickListener(this);
        mBtnLogin.setOnClickListener(this);
        mImgPwdHide.setOnClickListener(this);

        // isEmail is forced to true so that clickPhone's guard passes. Going through onClick also
        // hides the soft keyboard.
        isEmail = true;
        onClick(mBtnPhone);
    }

    /**
     * Acts only when leaving email mode. It disables the active tab so a repeat tap does nothing.
     * Clearing both fields fires the watchers, which disables the login button.
     */
    private void clickPhone() {
        if (isEmail) {
            isEmail = false;
            mBtnPhone.setTextColor(ContextCompat.getColor(getContext(), R.color.primary));
            mLinePhone.setVisibility(View.VISIBLE);
            mBtnPhone.setEnabled(false);
            mBtnEmail.setTextColor(ContextCompat.getColor(getContext(), R.color.text_grep_cool));
            mBtnEmail.setEnabled(true);
            mLineEmail.setVisibility(View.INVISIBLE);
            mLayoutPhone.setVisibility(View.VISIBLE);
            mImgEmail.setVisibility(View.INVISIBLE);
            mEditAccept.setInputType(InputType.TYPE_CLASS_PHONE);
            mEditAccept.setHint(R.string.phone_hint);
            mEditAccept.setText("");
            mEditPassword.setText("");
        }
    }

    /**
     * Mirror of clickPhone: it hides the country-code row, shows the email icon, switches to plain
     * text input and clears both fields.
     */
    private void clickEmail() {
        if (!isEmail) {
            isEmail = true;
            mBtnEmail.setTextColor(ContextCompat.getColor(getContext(), R.color.primary));
            mBtnEmail.setEnabled(false);
            mLineEmail.setVisibility(View.VISIBLE);
            mBtnPhone.setTextColor(ContextCompat.getColor(getContext(), R.color.text_grep_cool));
            mBtnPhone.setEnabled(true);
            mLinePhone.setVisibility(View.INVISIBLE);
            mLayoutPhone.setVisibility(View.INVISIBLE);
            mImgEmail.setVisibility(View.VISIBLE);
            mEditAccept.setInputType(InputType.TYPE_CLASS_TEXT);
            mEditAccept.setHint(R.string.email_hint);
            mEditAccept.setText("");
            mEditPassword.setText("");
        }
    }

    /**
     * Lengths are measured after trim. With PWD_MIN = 6 and account "x", "abc123" enables login,
     * but " abc12 " trims to 5 characters and disables it. An empty password also resets its
     * colour.
     */
    private void verifyLoginBtn() {
        String pwd = mEditPassword.getText().toString().trim();
        String acc = mEditAccept.getText().toString().trim();
        if (pwd.length() >= PWD_MIN && acc.length() > 0) {
            mBtnLogin.setEnabled(true);
            mBtnLogin.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        } else {
            mBtnLogin.setEnabled(false);
            mBtnLogin.setTextColor(ContextCompat.getColor(getContext(), R.color.text_grep_cool));
        }
        if (pwd.length() == 0) {
            mEditPassword.setTextColor(ContextCompat.getColor(getContext(), R.color.text_content));
        }
    }

    /**
     * Phone mode scans the country list for the first entry whose code equals mCountryCode
     * exactly, and applies only that entry's pattern. Matcher.find() succeeds on any matching
     * substring unless the pattern is anchored. If no country has the code, the result stays
     * false. On success mCountryPhone is stored. On failure with withToast, a toast is shown and
     * the account turns red. The email branch also sets isPhoneWrong, so the account watcher
     * clears the red colour.
     */
    public boolean isValid(String acc, boolean withToast) {
        boolean isValid = false;
        if (!isEmail) {
            Pattern pattern;
            List<Country> temp = CountryManager.getCountryList(getContext());
            for (int i = 0; i < temp.size(); i++) {
                if (temp.get(i).getCountryCode().equals(mCountryCode)) {
                    pattern = Pattern.compile(temp.get(i).getCountryPhoneMatch());
                    Matcher matcher = pattern.matcher(acc);
                    if (matcher.find()) {
                        mCountryPhone = acc;
                        isValid = true;
                    }
                    break;
                }

            }
            if (!isValid && withToast) {
                Tools.showToast(getActivity(), R.string.phone_format_invalid);
                isPhoneWrong = true;
                mEditAccept.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
            }
        } else {
            isValid = ValidationUtils.isValidEmail(acc);
            if(!isValid && withToast) {
                Tools.showToast(getActivity(), R.string.email_format_invalid);
                isPhoneWrong = true;
                mEditAccept.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
            }
        }
        return isValid;
    }

    /**
     * Same check, always showing the error toast and red colour on failure.
     */
    public boolean isValid(String acc) {
        return isValid(acc, true);
    }


    /**
     * Does nothing before the loading view has been inflated.
     */
    @Override
    protected void showLoading() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
            isLoading = true;
        }
    }

    @Override
    protected void hideLoading() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
            isLoading = false;
        }
    }

    /**
     * Marks both fields red and sets both flags, so each field resets on its own next edit. The
     * toast is skipped once the fragment is detached.
     */
    @Override
    protected void acceptWrong() {
        isPhoneWrong = true;
        isPasswordWrong = true;
        mEditAccept.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
        mEditPassword.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
        if (getActivity() != null) {
            Tools.showToast(getActivity(), R.string.login_wrong);
        }
    }

    /**
     * Only the password is marked wrong. The account field keeps its current colour.
     */
    @Override
    protected void passwordWrong() {
        isPasswordWrong = true;
        mEditPassword.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
        if (getActivity() != null) {
            Tools.showToast(getActivity(), R.string.password_current_invalid);
        }
    }

    @Override
    public void FragmentFinish() {

    }

    /**
     * Every click first hides the soft keyboard for both fields. This runs before the branch on
     * the view id, and it needs an attached activity.
     */
    @Override
    public void onClick(View v) {

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditAccept.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mEditPassword.getWindowToken(), 0);
        // Opens the country picker with the current code under "country_code". The chosen code
        // comes back through setCountryCode.
        if (v.getId() == R.id.layout_phone) {
            Bundle bundle = new Bundle();
            bundle.putString("country_code", mCountryCode);

            RegisterCountryFragment registerCountryFragment;
            registerCountryFragment = (RegisterCountryFragment) FragmentSwitcher.addFragment(getActivity(), RegisterCountryFragment.class, this, bundle);
            registerCountryFragment.register(new RegisterCountryFragment.onChangeCountryCodeCallback() {
                @Override
                public void onChangeCountryCode(String countryCode) {
                    setCountryCode(countryCode);
                }
            });

        } else if (v.getId() == R.id.btn_phone) {
            clickPhone();

        } else if (v.getId() == R.id.btn_email) {
            clickEmail();
        } else if (v.getId() == R.id.btn_login) {
            // The untrimmed text is what gets validated and sent here, while verifyLoginBtn judged
            // trimmed lengths.
            String acc = mEditAccept.getText().toString();
            Boolean isValid = isValid(acc);
            if (isValid) {
                String pwd = mEditPassword.getText().toString();
                boolean isBinding = false;
                // The boolean argument binding_account switches to bindingElnolin. With no
                // arguments, a normal login runs.
                Bundle bundle = getArguments();
                // Bundle.getBoolean returns false for a missing key, so any arguments without
                // "binding_account" also run a normal login.
                if(bundle != null){
                    isBinding = bundle.getBoolean("binding_account");
                }
                if(isBinding){
                    bindingElnolin(isEmail, acc, pwd, mCountryPhone, mCountryCode);
                }else {
                    startLogin(isEmail, acc, pwd, mCountryPhone, mCountryCode);
                    // Only a normal login is reported to the hosting activity, and only when that
                    // activity is an Elnolin2Activity.
                    if(getActivity()!=null && getActivity() instanceof Elnolin2Activity){
                        ((Elnolin2Activity)getActivity()).SetStartLogin();
                    }
                }
            }
        } else if (v.getId() == R.id.img_pwd_wrong) {
            // Changing the input type resets the cursor, so the selection is moved back to the end
            // of the text afterwards.
            if (isHide) {
                isHide = false;
                mEditPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                mImgPwdHide.setImageResource(R.mipmap.icon_eye_active);
            } else {
                isHide = true;
                mEditPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                mImgPwdHide.setImageResource(R.mipmap.icon_eye_default);
            }
            Editable editable = mEditPassword.getText();
            Selection.setSelection(editable, editable.length());
        } else if (v.getId() == R.id.image_back) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }

        }

    }

    /**
     * Updates the shown code and clears the account field. Clearing fires the watcher, which
     * disables login until a number is entered again.
     */
    public void setCountryCode(String countryCode) {
        mCountryCode = countryCode;
        mTxtCountryCode.setText(mCountryCode);
        mEditAccept.setText("");
    }
}
