/*
 * Collects a new user's name, password, gender and birth date for a phone number and country code,
 * then registers the account and signs the user in. The phone, country and codes come from the
 * fragment arguments, or from saved state after a restore. A valid tap on Next starts a callback
 * chain: the register request runs, its success starts the check request, and the check's success
 * starts the login request. `mRegisterUserData` carries the request id from register to check. The
 * three callbacks reset the `exit` and `checkTime` fields, and each request's callback is
 * unregistered in `onDestroy`.
 */
package com.quadara.elnolin.android.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.quadara.elnolin.android.database.SharedPref;
import com.quadara.elnolin.android.request.BaseRequest;
import com.quadara.elnolin.android.request.CheckElnolinRegisterRequest;
import com.quadara.elnolin.android.request.LoginRequest;
import com.quadara.elnolin.android.request.RegisterUserRequest;
import com.quadara.elnolin.android.request.ElnolinEventCode;
import com.quadara.elnolin.android.sdk.R;
import com.quadara.elnolin.android.utils.DrawableColorUtil;
import com.quadara.elnolin.android.utils.ImageFileUtils;
import com.quadara.elnolin.android.utils.TimestampUtils;
import com.quadara.elnolin.android.utils.ToastUtils;
import com.quadara.elnolin.android.utils.Tools;
import com.quadara.elnolin.android.utils.Utils;
import com.quadara.elnolin.android.utils.WeakHandler;
import com.quadara.elnolin.android.widget.CustomBirthDateDatePicker;
import com.quadara.elnolin.android.widget.CustomButton2View;
import com.quadara.elnolin.android.widget.CustomEditText;
import com.quadara.elnolin.android.widget.CustomTextView;
import com.quadara.elnolin.commons.constant.Gender;
import com.quadara.elnolin.commons.constant.UserType;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Date;

public class RegisterProfileFragment extends BaseLoginFragment implements View.OnClickListener, WeakHandler.IHandler {

    private final int PICK_PHOTO = 1000;
    private final int SELECT_BIRTH_DATE = 1001;
    private CustomTextView mTxtMale, mTxtFemale, mTxtBirthDate, mTxtError;
    private CustomButton2View mBtnNext;
    private View mLineMale, mLineFemale, mLineAvatar;
    private CustomEditText mEditName, mEditPassword;
    /**
     * Set only by `clickMale` and `clickFemale`. Because `initView` calls `clickMale`, the default
     * is male. Next maps it to `Gender.MALE` or `Gender.FEMALE`.
     */
    private boolean isMale;
    /**
     * Birth date parts for the picker and the request. `mMonth` is zero-based like
     * `Calendar.MONTH`; it gets 1 added only when the request string is built.
     */
    private int mYear, mMonth, mDayOfMonth;
    /**
     * One data object per view, refilled on each Next tap. `handleCheckElnolinRegister` later
     * reads its request id and user type.
     */
    private RegisterUserRequest.Request mRegisterUserData;
    private RegisterUserRequest mRegisterUserReq;
    private LoginRequest mLoginRequest;
    private String mNewReferenceCode;
    /**
     * Set true just before the register request runs. The register, check and login-start paths
     * set it back to false.
     */
    private boolean exit;
    private boolean isShowPwd;
    private CustomBirthDateDatePicker mDatePicker;
    private ImageView mImgShowPwd;
    private View mWaitView;
    public String mSecurityCode;
    public String mVerificationCode;
    private String mPhone;
    private String mCountry;
    private Bitmap mBitmap;
    private Uri mFileUri;

    /**
     * Starts at 3. The check callback sets it to 0 on both success and failure.
     */
    private int checkTime = 3;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Copying the arguments into the saved state lets `onCreateView` restore the phone,
        // country and codes from `savedInstanceState` under the same keys. The file URI is added
        // only when one is held.
        outState.putAll(getArguments());
        if (mFileUri != null){
            outState.putParcelable("fileuri",mFileUri);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Saved state takes priority over the arguments. `mFileUri` is restored only on this path,
        // so a fresh view starts with it null.
        if (savedInstanceState != null){
            mPhone = savedInstanceState.getString("phone_number");
            mCountry = savedInstanceState.getString("country_code");
            mSecurityCode = savedInstanceState.getString("bundle_security_code");
            mVerificationCode = savedInstanceState.getString("phone_verificode");
            mFileUri = savedInstanceState.getParcelable("fileuri");
        }else{
            mPhone = getArguments().getString("phone_number");
            mCountry = getArguments().getString("country_code");
            mSecurityCode = getArguments().getString("bundle_security_code");
            mVerificationCode = getArguments().getString("phone_verificode");
        }

        View view = inflater.inflate(R.layout.fragment_register_profile, container, false);
        // The minimum width is the display width less one margin on each side. For example, a
        // 1080-pixel display with a 48-pixel margin gives 984.
        view.setMinimumWidth(Tools.getDisplaySize(getContext()).x - getResources().getDimensionPixelSize(R.dimen.margin) * 2);
        initView(view);
        // The register request is created and its callback registered once per view; `onDestroy`
        // unregisters the callback.
        mRegisterUserReq = new RegisterUserRequest();
        mRegisterUserData = new RegisterUserRequest.Request();
        mRegisterUserReq.register(registerCallback);
        return view;
    }

    private void initView(View view) {
        mTxtMale = (CustomTextView) view.findViewById(R.id.txt_male);
        mTxtFemale = (CustomTextView) view.findViewById(R.id.txt_female);
        mTxtBirthDate = (CustomTextView) view.findViewById(R.id.txt_birthdate);
        mBtnNext = (CustomButton2View) view.findViewById(R.id.btn_next);
        mLineMale = view.findViewById(R.id.line_male);
        mLineFemale = view.findViewById(R.id.line_female);
        mEditName = (CustomEditText) view.findViewById(R.id.edit_name);
        mEditPassword = (CustomEditText) view.findViewById(R.id.edit_password);
        View layoutFemale = view.findViewById(R.id.layout_female);
        View layoutMale = view.findViewById(R.id.layout_male);
        mImgShowPwd = (ImageView) view.findViewById(R.id.img_pwd);
        mWaitView = view.findViewById(R.id.register_loading);
        View layoutBirthDate = view.findViewById(R.id.layout_birthdate);

        // A `StateListDrawable` uses the first state that matches, so order matters. Disabled
        // comes first, so a disabled button stays grey even when pressed. The empty state set is
        // added last, so it matches anything left over.
        Drawable nextNormalDrawable = DrawableColorUtil.getInstance(getContext()).getHalfCircleDrawable(R.color.primary);
        Drawable nextClickDrawable = DrawableColorUtil.getInstance(getContext()).getHalfCircleDrawable(R.color.primary_dark);
        Drawable nextEnableDrawable = DrawableColorUtil.getInstance(getContext()).getHalfCircleDrawable(R.color.grey_d7, R.dimen.padding_1dp, 0);
        StateListDrawable nextStateListDrawable = new StateListDrawable();
        nextStateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, nextEnableDrawable);
        nextStateListDrawable.addState(new int[]{android.R.attr.state_pressed}, nextClickDrawable);
        nextStateListDrawable.addState(new int[]{}, nextNormalDrawable);

        Drawable chooseNormalDrawable = DrawableColorUtil.getInstance(getContext()).getHalfCircleDrawable(R.color.primary);
        Drawable chooseClickDrawable = DrawableColorUtil.getInstance(getContext()).getHalfCircleDrawable(R.color.primary_dark);
        Drawable chooseEnableDrawable = DrawableColorUtil.getInstance(getContext()).getHalfCircleDrawable(R.color.grey_d7, R.dimen.padding_1dp, 0);
        StateListDrawable chooseDra = new StateListDrawable();
        chooseDra.addState(new int[]{-android.R.attr.state_enabled}, chooseEnableDrawable);
        chooseDra.addState(new int[]{android.R.attr.state_pressed}, chooseClickDrawable);
        chooseDra.addState(new int[]{}, chooseNormalDrawable);

        StateListDrawable browseStateListDrawable = new StateListDrawable();
        browseStateListDrawable.addState(new int[]{android.R.attr.state_pressed}, DrawableColorUtil.getInstance(getContext()).getRoundColorDrawable(R.color.primary_dark, R.dimen.margin));
        browseStateListDrawable.addState(StateSet.WILD_CARD, DrawableColorUtil.getInstance(getContext()).getRoundColorDrawable(R.color.primary, R.dimen.margin));


        // `setBackground` needs API 16; older versions fall back to `setBackgroundDrawable`.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mBtnNext.setBackground(nextStateListDrawable);
        } else {
            mBtnNext.setBackgroundDrawable(nextStateListDrawable);
        }
        // Applies the male styling and `isMale` before any listener is attached, so the form opens
        // with a gender chosen.
        clickMale();
        layoutFemale.setOnClickListener(this);
        layoutMale.setOnClickListener(this);
        layoutBirthDate.setOnClickListener(this);
        mBtnNext.setOnClickListener(this);
        mImgShowPwd.setOnClickListener(this);
        view.findViewById(R.id.image_back).setOnClickListener(this);
        // The picker opens on today's day and month with the year lowered by the
        // `age_default_limit` integer. The birth-date text stays empty until a date is picked, and
        // `checkNext` relies on that.
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(System.currentTimeMillis()));
        mYear = c.get(Calendar.YEAR) - getResources().getInteger(R.integer.age_default_limit);
        mMonth = c.get(Calendar.MONTH);
        mDayOfMonth = c.get(Calendar.DAY_OF_MONTH);
        mWaitView.setOnClickListener(this);
    }

    /**
     * Highlights male and greys out female. `setCompoundDrawables` draws using each drawable's own
     * bounds, so the bounds are set to the intrinsic minimum size first; without them the icon
     * would not appear.
     */
    private void clickMale() {
        isMale = true;
        mTxtMale.setTextColor(ContextCompat.getColor(getContext(), R.color.primary));
        Drawable male = ContextCompat.getDrawable(getContext(), R.mipmap.icon_male_active);
        male.setBounds(0, 0, male.getMinimumWidth(), male.getMinimumHeight());
        mTxtMale.setCompoundDrawables(male, null, null, null);
        mLineMale.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primary));
        mTxtFemale.setTextColor(ContextCompat.getColor(getContext(), R.color.grey_89));
        Drawable female = ContextCompat.getDrawable(getContext(), R.mipmap.icon_female_default);
        female.setBounds(0, 0, female.getMinimumWidth(), female.getMinimumHeight());
        mTxtFemale.setCompoundDrawables(female, null, null, null);
        mLineFemale.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grey_d7));
    }

    /**
     * Mirror of `clickMale` with the female colour and icons.
     */
    private void clickFemale() {
        isMale = false;
        mTxtFemale.setTextColor(ContextCompat.getColor(getContext(), R.color.red_female));
        Drawable female = ContextCompat.getDrawable(getContext(), R.mipmap.icon_female_active);
        female.setBounds(0, 0, female.getMinimumWidth(), female.getMinimumHeight());
        mTxtFemale.setCompoundDrawables(female, null, null, null);
        mLineFemale.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.red_female));
        mTxtMale.setTextColor(ContextCompat.getColor(getContext(), R.color.grey_89));
        Drawable male = ContextCompat.getDrawable(getContext(), R.mipmap.icon_male_default);
        male.setBounds(0, 0, male.getMinimumWidth(), male.getMinimumHeight());
        mTxtMale.setCompoundDrawables(male, null, null, null);
        mLineMale.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grey_d7));
    }

    @Override
    public void onClick(View view) {
        // Toggles the password between masked and plain text. The text appearance is applied again
        // after each input-type change. The cursor moves to the end of the text, and an empty
        // field skips this.
        if (view.getId() == R.id.img_pwd) {
            if (isShowPwd) {
                isShowPwd = false;
                mEditPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                mEditPassword.setTextAppearance(getContext(), R.style.FontSize_M);
                mImgShowPwd.setImageResource(R.mipmap.icon_eye_default);
            } else {
                isShowPwd = true;
                mEditPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                mEditPassword.setTextAppearance(getContext(), R.style.FontSize_M);
                mImgShowPwd.setImageResource(R.mipmap.icon_eye_active);
            }
            String pwd = mEditPassword.getText().toString();
            if (!TextUtils.isEmpty(pwd)) {
                mEditPassword.setSelection(pwd.length());
            }
        } else if (view.getId() == R.id.layout_female) {
            clickFemale();
        } else if (view.getId() == R.id.layout_male) {
            clickMale();
        } else if (view.getId() == R.id.layout_birthdate) {
            // Both text fields may hold focus, so the keyboard is hidden for each window token
            // before the dialog opens.
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEditName.getWindowToken(),0);
            imm.hideSoftInputFromWindow(mEditPassword.getWindowToken(), 0);
            // The dialog starts on the last picked date, or the default one. A selection stores
            // the three parts and shows them in the device's date format. Only the date fields of
            // the calendar are set, and only the date is displayed.
            CustomBirthDateDatePicker.showDialog(getContext(), mDayOfMonth, mMonth, mYear, new CustomBirthDateDatePicker.Callback() {
                @Override
                public void onDateSelected(int dayOfMonth, int month, int year) {
                    mDayOfMonth = dayOfMonth;
                    mMonth = month;
                    mYear = year;
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(mYear,mMonth, mDayOfMonth);
                    mTxtBirthDate.setText(TimestampUtils.getDeviceDateFormat(getContext(), calendar.getTime()));
                }
            });
        } else if (view.getId() == R.id.btn_next) {

            // On any failed check a toast has already been shown, and nothing else changes.
            if (!checkNext()){
                return;
            }
            // The loading view stays up until a failure callback hides it.
            showLoading();
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEditName.getWindowToken(),0);
            imm.hideSoftInputFromWindow(mEditPassword.getWindowToken(), 0);
            // Each tap on Next gets a fresh request id. handleCheckElnolinRegister reuses this id
            // for the check request.
            mRegisterUserData.setRequestId(Utils.nextMessageId());
            mRegisterUserData.setUserType(UserType.MOBILE);
            mRegisterUserData.setCountryCode(mCountry);
            mRegisterUserData.setMobileNumber(mPhone);
            mRegisterUserData.setPassword(mEditPassword.getText().toString());
            mRegisterUserData.setName(mEditName.getText().toString());
            mRegisterUserData.setGender(isMale ? Gender.MALE : Gender.FEMALE);
            // Builds day/month/year with no zero padding. For example, day 5 with month index 0
            // gives "5/1/" followed by the year.
            mRegisterUserData.setBirthDate(mDayOfMonth + "/" + (mMonth + 1) + "/" + mYear);
            // Passes the refreshed data to the request before `run`, so each tap sends the current
            // form values.
            mRegisterUserReq.setRequest(mRegisterUserData,null);
            exit = true;
            mRegisterUserReq.run();
        } else if (view.getId() == R.id.choose_photo) {
            // Below KitKat, `ACTION_GET_CONTENT` is used with request code 101. From KitKat on,
            // `ACTION_OPEN_DOCUMENT` with the openable category is used with code 102. Both ask
            // for JPEG images.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent();
                intent.setType("image/jpeg");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent, 101);
            } else {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/jpeg");
                startActivityForResult(intent, 102);

            }
        } else if (view.getId() == R.id.image_back){
            // Skipped when the fragment is no longer attached to an activity.
            if (getActivity() != null){
                getActivity().onBackPressed();
            }
        }
    }

    @Override
    public void FragmentFinish() {
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void handleMessage(Message msg) {
    }

    /**
     * The wait view has this fragment as its click listener, and `onClick` has no branch for its
     * id, so tapping it while visible does nothing.
     */
    @Override
    protected void hideLoading() {
        mBtnNext.setVisibility(View.VISIBLE);
        mWaitView.setVisibility(View.GONE);
    }

    @Override
    protected void showLoading() {
        // `INVISIBLE` rather than `GONE` keeps the button's space, so the layout does not shift
        // while loading.
        mBtnNext.setVisibility(View.INVISIBLE);
        mWaitView.setVisibility(View.VISIBLE);
    }

    /**
     * Checks run in order and stop at the first failure, each with its own toast. The trimmed name
     * needs at least 3 characters; for example, "  ab " trims to "ab" and fails. The birth-date
     * text must not be empty, which is true only after a pick. The untrimmed password needs at
     * least 6 characters.
     */
    private boolean checkNext(){
        if (mEditName.getText().toString().trim().length() < 3){
            Toast.makeText(getContext(), R.string.register_name_err, Toast.LENGTH_LONG).show();
            return false;
        }
        if (TextUtils.isEmpty(mTxtBirthDate.getText())){
            Toast.makeText(getContext(), R.string.register_birth_err, Toast.LENGTH_LONG).show();
            return false;
        }
        if (mEditPassword.getText().length() < 6){
            Toast.makeText(getContext(), R.string.register_pwd_err, Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    @Override
    public void onDestroy() {
        if (mRegisterUserReq != null) {
            mRegisterUserReq.unregister(registerCallback);
        }
        if (mLoginRequest != null) {
            mLoginRequest.unregister(loginEmailCallback);
        }
        if (mCheckRegister != null) {
            mCheckRegister.unregister(checkElnolinRegisterCallback);
        }
        super.onDestroy();
    }

    /**
     * Created on the first register success and reused for later attempts.
     */
    private CheckElnolinRegisterRequest mCheckRegister;
    private void handleCheckElnolinRegister() {
        CheckElnolinRegisterRequest.Request request = new CheckElnolinRegisterRequest.Request();
        // Reuses the register request's id.
        request.requestId = mRegisterUserData.getRequestId();
        if (mCheckRegister == null) {
            mCheckRegister = new CheckElnolinRegisterRequest();
            mCheckRegister.register(checkElnolinRegisterCallback);
        }
        // The user type is passed alongside the request object.
        mCheckRegister.setRequest(request, mRegisterUserData.getUserType());
        mCheckRegister.run();
    }

    private BaseRequest.Callback checkElnolinRegisterCallback = new BaseRequest.Callback(){
        @Override
        public void onSuccess() {
            // Records a "NewRegister" analytics event once the check succeeds.
            MobclickAgent.onEvent(getContext(), "NewRegister");
            // A held reference code is saved and then cleared, so it is saved at most once.
            if (!TextUtils.isEmpty(mNewReferenceCode)) {
                ImageFileUtils.saveReferenceCode();
                mNewReferenceCode = null;
            }
            // Created and registered on first use, then reused for later logins.
            if (mLoginRequest == null){
                mLoginRequest = new LoginRequest();
                mLoginRequest.register(loginEmailCallback);
            }
            // Logs in with the same phone, country and password just registered. The uid and token
            // are read from shared preferences and attached to the request.
            LoginRequest.Request request = new LoginRequest.Request();
            request.type = LoginRequest.SdkLoginType.ELNOLIN;
            request.userType = UserType.MOBILE;
            request.mobileNumber = mPhone;
            request.countryCode = mCountry;
            request.password = mEditPassword.getText().toString();
            String id = SharedPref.read("elnolin_uid", getContext().getApplicationContext());
            String token = SharedPref.read("elnolin_token", getContext().getApplicationContext());
            request.id = id;
            request.token = token;
            // The password is passed both inside the request and as a separate argument.
            mLoginRequest.setRequest(request, request.password);
            mLoginRequest.run();
            // On this path the loading view stays up, waiting for the login callback.
            exit = false;
            checkTime = 0;
        }

        @Override
        public void onFail(int code) {
            //显示toast
            if (!ElnolinEventCode.generalErrorCodeAndToast(getActivity(), code)) {
                ToastUtils.show(getActivity(), getString(R.string.something_wrong));
            }
            hideLoading();
            exit = false;
            checkTime = 0;
        }
    };

    private BaseRequest.Callback registerCallback = new BaseRequest.Callback(){

        @Override
        public void onSuccess() {
            // Registration runs as a chain: register, then check the registration with the same
            // request id, then log in. The loading view stays up across the chain; the register,
            // check and login failure paths hide it.
            handleCheckElnolinRegister();
            // The loading view is left visible because the check request now continues the chain.
            exit = false;
        }

        @Override
        public void onFail(int code) {
            // Restores the Next button so the user can correct the form and tap it again, which
            // sends a new request id.
            hideLoading();
            //显示toast
            if (!ElnolinEventCode.generalErrorCodeAndToast(getActivity(), code)) {
                ToastUtils.show(getActivity(), getString(R.string.something_wrong));
            }
            exit = false;
        }
    };

    private BaseRequest.Callback loginEmailCallback = new BaseRequest.Callback() {

        @Override
        public void onSuccess() {
            onLoginSuccess();
        }

        @Override
        public void onFail(int code) {
            // The failure is passed on as `MSG_LOGIN_FAIL` to `mFBHandler`. `handleMessage` in
            // this class does nothing, so that message is handled elsewhere.
            hideLoading();
            mFBHandler.sendEmptyMessage(MSG_LOGIN_FAIL);
        }
    };
}
