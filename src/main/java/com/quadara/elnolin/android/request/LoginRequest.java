/*
 * Sends a guest, own-account or Facebook login and turns an accepted reply into the session's
 * token. setRequest stamps the client name and app version on the request and hashes the caller's
 * uid into authUid; doRequest then sends both. On success a token is filled from the reply and the
 * request, with per-type changes and analytics events, then saved, installed and announced through
 * ElnolinSdk2 before success() runs. A rejected reply or a transport error ends in failure(code).
 */
package com.quadara.elnolin.android.request;

import android.os.Handler;
import android.text.TextUtils;

import com.quadara.elnolin.android.AccessToken;
import com.quadara.elnolin.android.ElnolinSdk2;
import com.quadara.elnolin.android.database.SharedPref;
import com.quadara.elnolin.android.utils.Build;
import com.quadara.elnolin.commons.constant.UserType;
import com.quadara.elnolin.commons.http.entity.DataResponse;
import com.quadara.elnolin.commons.util.HashUtils;
import com.umeng.analytics.MobclickAgent;

import retrofit.RetrofitError;

/**
 * Logs in through mService.loginUser, then builds an AccessToken from the reply and hands it to
 * ElnolinSdk2.
 */
public class LoginRequest extends BaseRequest {
    private Request request;
    private String authUid;

    public enum SdkLoginType {
        GUEST, ELNOLIN, FACEBOOK,
    }

    /**
     * Returns null for a null or empty uid. Otherwise it builds the seed "$" + app key + "%" + uid
     * + "/" (app key "k" and uid "u" give "$k%u/"), takes its SHA-256 digest and converts it with
     * HashUtils.toHex. The same app key and uid therefore always produce the same result.
     */
    public String AdaptationOldSdk(String olduid) {
        String uid = null;
        if (TextUtils.isEmpty(olduid)) {
            return null;
        }
        String appkey = SharedPref.read("elnolin_key", mContext);
        StringBuilder uidSeed = new StringBuilder();
        uidSeed.append("$").append(appkey).append("%").append(olduid).append("/");
        byte[] bytesOri = HashUtils.sha256(uidSeed.toString());
        uid = HashUtils.toHex(bytesOri);
        return uid;
    }

    /**
     * Changes the caller's request object in place. It must run before doRequest, which reads both
     * request and authUid.
     */
    public void setRequest(Request request, String authuid) {

        this.request = request;
        this.request.appClient = "ANDROID";
        this.request.appVersion = String.valueOf(Build.getVersion());

        authUid = AdaptationOldSdk(authuid);
    }

    public void setHandler(Handler handler) {

    }


    @Override
    protected void doRequest() {
        mService.loginUser(authUid, request, new retrofit.Callback<DataResponse<Response>>() {
            @Override
            public void success(
                    DataResponse<Response> responseDataResponse,
                    retrofit.client.Response response) {
                mResponse = responseDataResponse;
                // When dataResponse rejects the reply, the token is never built and the else
                // branch reports failure.
                if (dataResponse(mResponse)) {
                    Response reponseData = responseDataResponse.getData();
                    MobclickAgent.onProfileSignIn(reponseData.id);
                    AccessToken token = new AccessToken();
                    token.setName(reponseData.name);
                    token.setToken(reponseData.token);
                    token.setUid(reponseData.id);
                    token.setBind(reponseData.bind);
                    // The login type and user type come from the request, not the reply. A null
                    // userType leaves the token's user type null.
                    token.setType(request.type.name());
                    token.setUserType(request.userType == null ? null : request.userType.name());

                    // The reply's avatar is the default. For Facebook it is replaced by the Graph
                    // picture URL built from socialUid, and the name is replaced by the stored
                    // fbUserName.
                    token.setProfileUrl(reponseData.avatar);
                    if (request.type == SdkLoginType.FACEBOOK) {
                        token.setProfileUrl("https://graph.facebook.com/" + request.socialUid + "/picture?type=large");
                        String fbUserName = SharedPref.read("fbUserName", mContext);
                        token.setName(fbUserName);
                    }

                    switch (request.type) {
                        case FACEBOOK:
                            MobclickAgent.onEvent(mContext, "FaceBookLogin");
                            break;
                        case GUEST:
                            // The guest password is taken first from the reply, then from the
                            // request. Failing both, the stored guest password is used, but only
                            // when the stored guest id equals the returned id; otherwise the token
                            // has no password.
                            if (!TextUtils.isEmpty(reponseData.password)) {
                                token.setPassword(reponseData.password);
                            } else if (!TextUtils.isEmpty(request.password)) {
                                token.setPassword(request.password);
                            } else {
                                String tempId = SharedPref.read("gust_uid", mContext);
                                String tempPsw = SharedPref.read("guest_psw", mContext);
                                if (tempId.equals(reponseData.id)) {
                                    token.setPassword(tempPsw);
                                }
                            }
                            // A guest login sent without an id but with a derived authUid drops
                            // the stored "uid" entry.
                            if (TextUtils.isEmpty(request.id) && !TextUtils.isEmpty(authUid)) {
                                SharedPref.remove("uid", mContext);
                            }
                            MobclickAgent.onEvent(mContext, "GuestLogin");
                            break;
                        case ELNOLIN:
                            // Only MOBILE and EMAIL user types log an event here; any other user
                            // type logs none.
                            if (request.userType == UserType.MOBILE) {
                                MobclickAgent.onEvent(mContext, "MobileLogin");
                            } else if (request.userType == UserType.EMAIL) {
                                MobclickAgent.onEvent(mContext, "EmailLogin");
                            }
                            break;
                    }

                    // The token is saved and installed before notifyLogin, so listeners see the
                    // new token, and success() runs last. TotalRegister is logged on every
                    // successful login, whatever its type.
                    ElnolinSdk2.getInstance().saveUserToken(request.type, reponseData.id, reponseData.token, token.getPassword());
                    MobclickAgent.onEvent(mContext, "TotalRegister");
                    ElnolinSdk2.getInstance().setToken(token);
                    ElnolinSdk2.getInstance().getChangeNotify().notifyLogin(ElnolinEventCode.EVENT_SUCCESS.getCode(), token);
                    LoginRequest.this.success();
                } else {
                    // A reply code of -1 is treated as carrying no usable code, so code keeps its
                    // previous value. Both branches call failure; they differ only in whether code
                    // is first updated from the reply.
                    if (mResponse != null && mResponse.getCode() != -1) {
                        code = mResponse.getCode();
                        LoginRequest.this.failure(code);
                    } else {
                        LoginRequest.this.failure(code);
                    }
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // Clears mResponse so an earlier reply is not left behind. code is not changed, so
                // the failure reports whatever value it already had.
                mResponse = null;
                LoginRequest.this.failure(code);
            }
        });
    }

    /**
     * Of these fields this class reads only type, userType, socialUid, password and id, and it
     * sets appClient and appVersion. The remaining fields are only sent to the server.
     */
    public static class Request {
        public String appClient;
        public String appVersion;
        public SdkLoginType type;
        public int socialType;
        public String id;
        public String socialUid;
        public String socialToken;
        public String socialName;
        public String countryCode;
        public String mobileNumber;
        public String password;
        public String email;
        public UserType userType;
        public String token;
    }

    public static class Response {
        public String id;
        public String name;
        public String token;
        public String password;
        public int bind;
        public String avatar;
    }
}
