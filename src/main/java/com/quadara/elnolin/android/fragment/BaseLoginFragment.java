/*
 * Runs the login screens' network flows: Elnolin email or mobile login, Facebook login that falls
 * back to registering the Facebook user, and binding either kind of account to a stored guest id.
 * Each flow reads ids and tokens from SharedPref, fills a request object, registers one of the
 * BaseRequest.Callback fields and calls run(). A successful reply in any of these callbacks ends
 * in onLoginSuccess. Failures hide the loading indicator, and some also post MSG_LOGIN_FAIL to
 * mFBHandler, which turns message codes into calls to the subclass hooks. The Facebook profile is
 * kept in the mFB fields between the login call and the registration that may follow it.
 */
package com.quadara.elnolin.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.quadara.elnolin.android.Elnolin2Activity;
import com.quadara.elnolin.android.ElnolinSdk2;
import com.quadara.elnolin.android.database.SharedPref;
import com.quadara.elnolin.android.request.BaseRequest;
import com.quadara.elnolin.android.request.BindingAccountRequest;
import com.quadara.elnolin.android.request.CheckSocialIdRequest;
import com.quadara.elnolin.android.request.LoginRequest;
import com.quadara.elnolin.android.request.RegisterUserRequest;
import com.quadara.elnolin.android.request.ElnolinEventCode;
import com.quadara.elnolin.android.sdk.R;
import com.quadara.elnolin.android.utils.ShareTools;
import com.quadara.elnolin.android.utils.Tools;
import com.quadara.elnolin.commons.constant.ExceptionStatus;
import com.quadara.elnolin.commons.constant.Gender;
import com.quadara.elnolin.commons.constant.UserType;
import com.quadara.elnolin.commons.http.entity.DataResponse;
import com.facebook.CallbackManager;

/**
 * Base for the login screens. It runs Elnolin account login, Facebook login and account binding.
 * Loading display and error reactions are left to subclasses through showLoading, hideLoading and
 * the overridable hooks.
 */
public abstract class BaseLoginFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach. Callbacks test it for null, so a reply that arrives
     * after detach shows no toast and writes no fbUserName preference.
     */
    private Activity mactivity;

    protected CallbackManager manager;

    private RegisterUserRequest mRegisterUserRequest;

    /**
     * The mFB fields hold the profile from the last onGetInfo call that had a non-empty id.
     * socialIdRequestCallback reads them to build the registration request, so they are filled
     * before the login request runs.
     */
    private String mFBEmail = null;

    private String mFBBirthday = null;

    private String mFBGender = null;

    private String mFBToken = null;

    private String mFBName = null;

    private String mFBId = null;

    private CheckSocialIdRequest mCheckSocialIdRequest;

    private LoginRequest mLoginRequest;

    /**
     * Message codes handled by mFBHandler. The handler is also passed to LoginRequest through
     * setHandler in startLogin.
     */
    public static final int MSG_SHOW_LOADING = 1007;

    public static final int MSG_HIDE_LOADING = 1008;

    public static final int MSG_ACCEPT_WRONG = 1011;

    public static final int MSG_PASSWORD_WRONG = 1012;

    public static final int MSG_LOGIN_FAIL = 1013;

    /**
     * Created lazily by whichever binding method runs first, then reused for later binding calls.
     */
    protected BindingAccountRequest mBindingAccountRequest;

    /**
     * The Facebook CallbackManager is taken from the host on first use and kept. The host must be
     * a Elnolin2Activity, or the cast throws ClassCastException.
     */
    protected CallbackManager getManager() {
        if (manager == null) {
            manager = ((Elnolin2Activity) getActivity()).getCallbackManager();
        }
        return manager;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // New request objects for each fragment instance. mLoginRequest and mBindingAccountRequest
        // are created lazily instead.
        mCheckSocialIdRequest = new CheckSocialIdRequest();
        mRegisterUserRequest = new RegisterUserRequest();
    }

    abstract public void FragmentFinish();

    /**
     * Results are forwarded to the Facebook CallbackManager so a login started through
     * ShareTools.loginFacebook can complete. manager stays null until getManager has been called,
     * and until then nothing is forwarded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (manager != null) {
            manager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Callback for the Facebook registration started in socialIdRequestCallback. A failed
     * registration only hides the loading indicator. It shows no toast and posts no
     * MSG_LOGIN_FAIL.
     */
    private BaseRequest.Callback loginFBCallback = new BaseRequest.Callback() {

        @Override
        public void onSuccess() {
            onLoginSuccess();
        }

        @Override
        public void onFail(int code) {
            hideLoading();
        }
    };

    /**
     * Does nothing once the fragment is detached. An action argument of pay or recharge returns
     * and leaves the activity open. With user_info it swaps in UserInfoFragment through
     * FragmentSwitcher. A missing or other action falls through and finishes the host activity.
     */
    protected void onLoginSuccess(){
        if(getActivity()!=null){
            if (getArguments()!=null){
                String action =  getArguments().getString("action");
                if ("pay".equals(action)){
                    return;
                }else if ("user_info".equals(action)){
                    FragmentSwitcher.replaceFragment(getActivity(), UserInfoFragment.class,null);
                    String uid = ElnolinSdk2.getInstance().getAccessToken().getUid();
                    if(!TextUtils.isEmpty(uid)){
                    }
                    return;
                }else if ("recharge".equals(action)){
                    return;
                }
            }
            Intent intent = new Intent();
            intent.putExtra("token", ElnolinSdk2.getInstance().getAccessToken());
            String uid = ElnolinSdk2.getInstance().getUserId();
            if(!TextUtils.isEmpty(uid)){

            }
            if(getActivity()!=null){
                getActivity().finish();
            }
        }
    }

    /**
     * Shared by Elnolin login and Elnolin binding. On failure the general error toast is tried first,
     * with the login-failed toast as fallback. Then MSG_LOGIN_FAIL reaches loginFail() through
     * mFBHandler.
     */
    private BaseRequest.Callback loginElnolinCallback = new BaseRequest.Callback() {

        @Override
        public void onSuccess() {
            onLoginSuccess();
        }

        @Override
        public void onFail(int code) {
            if (mactivity != null && !ElnolinEventCode.generalErrorCodeAndToast(mactivity, code)) {
                Tools.showToast(mactivity, R.string.login_failed);
            }
            hideLoading();
            mFBHandler.sendEmptyMessage(MSG_LOGIN_FAIL);
        }
    };

    /**
     * Binds an email or mobile Elnolin account to the stored guest id. In email mode only acc is
     * sent. In mobile mode countryPhone and countryCode are sent and acc is ignored. The result
     * goes to loginElnolinCallback.
     */
    protected void bindingElnolin(boolean isEmial,String acc, String pwd,String countryPhone,String countryCode) {
        showLoading();
        BindingAccountRequest.Request request = new BindingAccountRequest.Request();
        ElnolinSdk2.getInstance().getAccessToken();
        request.type = LoginRequest.SdkLoginType.ELNOLIN;
        if(!isEmial){
            request.mobileNumber = countryPhone;
            request.countryCode = countryCode;
            request.userType = UserType.MOBILE;
        } else {
            request.email = acc;
            request.userType = UserType.EMAIL;
        }
        // The guest id and token come from the gust_uid and gust_token preferences. getContext()
        // must be non-null, so call this only while the fragment is attached.
        String id = SharedPref.read("gust_uid", getContext().getApplicationContext());
        String gametoken = SharedPref.read("gust_token", getContext().getApplicationContext());
        request.password = pwd;
        request.token = gametoken;
        request.id = id;
        // Reusing the request keeps one binding request per fragment. onDetach unregisters
        // loginElnolinCallback from it.
        if (mBindingAccountRequest == null){
            mBindingAccountRequest = new BindingAccountRequest();
        }
        mBindingAccountRequest.setRequest(request);
        mBindingAccountRequest.register(loginElnolinCallback);
        mBindingAccountRequest.run();
    }

    /**
     * Result handler for Facebook binding. On failure it shows the general or login-failed toast
     * through getActivity(), then hides loading and posts MSG_LOGIN_FAIL like
     * loginElnolinCallback.
     */
    protected BaseRequest.Callback bindFacebookCallBack = new BaseRequest.Callback() {

        @Override
        public void onSuccess() {
            onLoginSuccess();
        }

        @Override
        public void onFail(int code) {
            if (!ElnolinEventCode.generalErrorCodeAndToast(getActivity(), code)) {
                Tools.showToast(getActivity(), R.string.login_failed);
            }
            hideLoading();
            mFBHandler.sendEmptyMessage(MSG_LOGIN_FAIL);
        }
    };
    /**
     * Binds a Facebook account to the stored guest id. ShareTools.loginFacebook runs the Facebook
     * login with getManager(); onLogin shows loading and onGetInfo delivers the profile. An empty
     * fbId hides loading and stops. Otherwise the profile is stored, the name is written to
     * fbUserName, and a FACEBOOK binding request carrying the social token, social uid and
     * gust_uid is run, but only while mactivity is set.
     */
    public void bindingFaceBook() {
        if (mBindingAccountRequest == null){
            mBindingAccountRequest = new BindingAccountRequest();
            mBindingAccountRequest.register(bindFacebookCallBack);
        }

        ShareTools.loginFacebook(getActivity(), getManager(), new ShareTools.OnGetFbInfo() {

            @Override
            public void onGetInfo(String fbId, String birthday, String fbEmail, String fbGender, String fbName, String token) {
                showLoading();
                Log.i("ShareTools", "get info");
                if (!TextUtils.isEmpty(fbId)) {
                    mFBId = fbId;
                    mFBEmail = fbEmail;
                    mFBGender = fbGender;
                    mFBToken = token;
                    mFBName = fbName;
                    mFBBirthday = birthday;
                    if (mactivity != null) {
                        SharedPref.write("fbUserName", fbName, mactivity);
                        Log.i("BaseLogin","bind name : "+ mFBName);
                        String id2 = SharedPref.read("gust_uid", mactivity.getApplicationContext());
                        mBindingAccountRequest.register(bindFacebookCallBack);
                        BindingAccountRequest.Request req = new BindingAccountRequest.Request();
                        req.socialToken = token;
                        req.socialUid = fbId;
                        req.id = id2;
                        req.type = LoginRequest.SdkLoginType.FACEBOOK;
                        mBindingAccountRequest.setRequest(req);
                        mBindingAccountRequest.run();
                    }
                } else {
                    hideLoading();
                }
            }

            @Override
            public void onLogin() {
                showLoading();
            }
        });
    }

    /**
     * Logs in with Facebook. After onGetInfo supplies a non-empty fbId, a FACEBOOK LoginRequest is
     * run with the social token and uid, the faceboo_uid and facebook_token preferences, and
     * socialType 0. The uid preference is passed to setRequest alongside it. Replies go to
     * socialIdRequestCallback, which registers the user when the server answers with
     * user-not-found.
     */
    public void clickFacebook() {
        ShareTools.loginFacebook(getActivity(), getManager(), new ShareTools.OnGetFbInfo() {

            @Override
            public void onGetInfo(String fbId, String birthday, String fbEmail, String fbGender, String fbName, String token) {
                showLoading();
                Log.i("ShareTools", "get info");
                if (!TextUtils.isEmpty(fbId)) {
                    mFBId = fbId;
                    mFBEmail = fbEmail;
                    mFBGender = fbGender;
                    mFBToken = token;
                    mFBName = fbName;
                    mFBBirthday = birthday;
                    if (mactivity != null) {
                        SharedPref.write("fbUserName", fbName, mactivity);
                    }
                    if(getContext()!=null) {
                        String id2 = SharedPref.read("faceboo_uid", getContext().getApplicationContext());
                        String gametoken = SharedPref.read("facebook_token", getContext().getApplicationContext());
                        String oldId = SharedPref.read("uid", getContext().getApplicationContext());
                        Log.i("BaseLogin","name : "+ mFBName);
                        if (mLoginRequest == null) {
                            mLoginRequest = new LoginRequest();
                        }
                        // The same LoginRequest object is shared with startLogin, which registers
                        // loginElnolinCallback on it instead.
                        mLoginRequest.register(socialIdRequestCallback);
                        LoginRequest.Request req = new LoginRequest.Request();
                        req.socialToken = token;
                        req.socialUid = fbId;
                        req.id = id2;
                        req.token = gametoken;
                        req.type = LoginRequest.SdkLoginType.FACEBOOK;
                        req.socialType = 0;
                        mLoginRequest.setRequest(req, oldId);
                        mLoginRequest.run();
                    }
                } else {
                    hideLoading();
                }
            }

            @Override
            public void onLogin() {
                showLoading();
            }
        });
    }

    /**
     * Logs in with a Elnolin email or mobile account. Mode handling is the same as in bindingElnolin.
     * The result goes to loginElnolinCallback.
     */
    protected void startLogin(boolean isEmial,String acc, String pwd,String countryPhone,String countryCode) {
        showLoading();
        LoginRequest.Request request = new LoginRequest.Request();
        request.type = LoginRequest.SdkLoginType.ELNOLIN;
        if(!isEmial){
            request.mobileNumber = countryPhone;
            request.countryCode = countryCode;
            request.userType = UserType.MOBILE;
        } else {
            request.email = acc;
            request.userType = UserType.EMAIL;
        }
        request.password = pwd;
        // The id and token come from elnolin_uid and elnolin_token, and the uid preference is
        // passed to setRequest together with the request. getContext() must be non-null here.
        String id = SharedPref.read("elnolin_uid", getContext().getApplicationContext());
        String gametoken = SharedPref.read("elnolin_token", getContext().getApplicationContext());
        String oldId = SharedPref.read("uid", getContext().getApplicationContext());
        request.id = id;
        request.token = gametoken;
        // mFBHandler is attached only when this method creates the request. A LoginRequest first
        // created by clickFacebook does not receive it here.
        if (mLoginRequest == null) {
            mLoginRequest = new LoginRequest();
            mLoginRequest.setHandler(mFBHandler);
        }
        mLoginRequest.setRequest(request, oldId);
        mLoginRequest.register(loginElnolinCallback);
        mLoginRequest.run();

    }
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment. Each
     * known code calls its matching method, and unknown codes are ignored.
     */
    public Handler mFBHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_LOADING:
                    showLoading();
                    break;
                case MSG_HIDE_LOADING:
                    hideLoading();
                    break;
                case MSG_ACCEPT_WRONG:
                    acceptWrong();
                    break;
                case MSG_PASSWORD_WRONG:
                    passwordWrong();
                    break;
                case MSG_LOGIN_FAIL:
                    loginFail();
                    break;
            }
        }
    };

    /**
     * Subclasses own the loading UI. These are called from the request methods, their callbacks
     * and mFBHandler.
     */
    protected abstract void showLoading();
    protected abstract void hideLoading();

    /**
     * The default hooks do nothing. Subclasses override them to react to MSG_ACCEPT_WRONG,
     * MSG_PASSWORD_WRONG and MSG_LOGIN_FAIL.
     */
    protected void acceptWrong() {
    }

    protected void passwordWrong() {
    }

    protected void loginFail() {
    }

    /**
     * Result handler for the Facebook LoginRequest that clickFacebook runs.
     */
    BaseRequest.Callback socialIdRequestCallback = new BaseRequest.Callback() {


        @Override
        public void onSuccess() {
            Log.i("BaseLogin","socialIdRequestCallback onSuccess");
            onLoginSuccess();
        }

        // Registration happens only when a response exists and its code equals
        // USER_NOT_FOUND. Any other code, or no response, just hides the loading indicator.
        @Override
        public void onFail(int code) {
            if (mLoginRequest != null && mLoginRequest.getResponse()!=null) {
                DataResponse<LoginRequest.Response> response = (DataResponse<LoginRequest.Response>) mLoginRequest.getResponse();
                Log.i("BaseLogin", "user found = " + ExceptionStatus.USER_NOT_FOUND.getCode());
                // A user-not-found response means the Facebook user still has to be registered
                if (response != null && response.getCode() == ExceptionStatus.USER_NOT_FOUND.getCode()) {
                    RegisterUserRequest.Request request = new RegisterUserRequest.Request();
                    request.setUserType(UserType.FACEBOOK);
                    request.setSocialUid(mFBId);
                    request.setSocialToken(mFBToken);
                    request.setName(mFBName);
                    request.setGender(Gender.toGender(mFBGender));
                    request.setEmail(mFBEmail);
                    request.setBirthDate(mFBBirthday);
                    // The profile image address is built from the stored Facebook id, requesting
                    // the large picture.
                    String url = "https://graph.facebook.com/" + mFBId + "/picture?type=large";
                    request.setUrlImage(url);
                    // An existing register request first drops loginFBCallback, so the register
                    // call below leaves it registered only once.
                    if (mRegisterUserRequest != null){
                        mRegisterUserRequest.unregister(loginFBCallback);
                    }else {
                        mRegisterUserRequest = new RegisterUserRequest();
                    }
                    mRegisterUserRequest.setRequest(request);
                    mRegisterUserRequest.register(loginFBCallback);
                    mRegisterUserRequest.run();
                } else {
                    hideLoading();
                }
            }else{
                hideLoading();
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host is kept here so callbacks can tell through mactivity whether the fragment is
        // still attached.
        mactivity = activity;
    }

    /**
     * Only loginElnolinCallback is removed, and only from the binding request. The login and
     * register requests keep their callbacks.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (mBindingAccountRequest != null){
            mBindingAccountRequest.unregister(loginElnolinCallback);
        }
        mactivity = null;
    }
}
