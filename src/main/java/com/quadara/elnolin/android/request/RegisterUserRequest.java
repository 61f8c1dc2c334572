/*
 * Sends a registration through the inherited mService and, when the reply carries a token, builds
 * an AccessToken from it and stores it in the ElnolinSdk2 singleton before reporting success. The
 * caller fills a Request and passes it to setRequest before doRequest runs, since the callback
 * reads its userType again. Outcomes go back through the inherited success and failure methods,
 * with mResponse holding the last reply, or null after a transport error.
 */
package com.quadara.elnolin.android.request;

import android.text.TextUtils;

import com.quadara.elnolin.android.AccessToken;
import com.quadara.elnolin.android.ElnolinSdk2;
import com.quadara.elnolin.commons.constant.Gender;
import com.quadara.elnolin.commons.constant.UserType;
import com.quadara.elnolin.commons.http.entity.DataResponse;

import retrofit.RetrofitError;

/**
 * Registers an account through mService.registerUser. A reply that already carries the account
 * (a Facebook registration) is stored as the current token, as CheckElnolinRegisterRequest does,
 * and a Facebook registration is reported to the game as its login.
 */
public class RegisterUserRequest extends BaseRequest {

    /**
     * Both setRequest overloads set this. It is read when sending and again inside the success
     * callback, so replacing it during a call changes what the callback sees.
     */
    private Request mRequest;

    public void setRequest(Request request) {
        this.mRequest = request;
    }

    /**
     * The uid is not sent; only the request goes to the server.
     */
    public void setRequest(Request request, String uid) {
        this.mRequest = request;
    }

    @Override
    protected void doRequest() {
        mService.registerUser(mRequest, new retrofit.Callback<DataResponse<Response>>() {

            @Override
            public void success(DataResponse<Response> response, retrofit.client.Response arg1) {
                // Kept even when the reply reports an error, so the base class can still inspect
                // it; only the transport-failure path clears it.
                mResponse = response;
                // The inherited response check alone picks the success or failure path.
                if (response(response)) {
                    Response data = response.getData();
                    // A reply without a token leaves the stored token unchanged but still ends in
                    // success.
                    if (data != null && !TextUtils.isEmpty(data.token)) {
                        AccessToken token = new AccessToken();
                        token.setName(data.name);
                        token.setToken(data.token);
                        token.setUid(data.id);
                        token.setProfileUrl(data.avatar);
                        // FACEBOOK maps to the FACEBOOK login type, and any other userType,
                        // including null, maps to ELNOLIN.
                        token.setType(mRequest.userType == UserType.FACEBOOK
                                ? LoginRequest.SdkLoginType.FACEBOOK.name()
                                : LoginRequest.SdkLoginType.ELNOLIN.name());
                        // With a null userType, setUserType is never called on the token.
                        if (mRequest.userType != null) {
                            token.setUserType(mRequest.userType.name());
                        }
                        // The token is stored before notifyLogin, so a login listener already
                        // finds it in ElnolinSdk2.
                        ElnolinSdk2.getInstance().setToken(token);
                        // no login request follows a Facebook registration: it is the login
                        if (mRequest.userType == UserType.FACEBOOK) {
                            ElnolinSdk2.getInstance().getChangeNotify().notifyLogin(ElnolinEventCode.EVENT_SUCCESS.getCode(), token);
                        }
                    }
                    RegisterUserRequest.this.success();
                } else {
                    if (response != null) {
                        // With a null reply, code keeps its previous value.
                        code = response.getCode();
                    }
                    RegisterUserRequest.this.failure(code);
                }
            }

            @Override
            public void failure(RetrofitError arg0) {
                // No reply arrived, so mResponse is cleared and the code field is passed on as it
                // stands.
                mResponse = null;
                RegisterUserRequest.this.failure(code);
            }
        });
    }

    /**
     * Body of the registerUser call, sent as it stands. Only requestId and userType have getters,
     * and userType also decides how the reply is stored.
     */
    public static class Request {
        private String requestId;
        private UserType userType;
        private String countryCode;
        private String mobileNumber;
        private String password;
        private String name;
        private Gender gender;
        private String birthDate;
        private String email;
        private String socialUid;
        private String socialToken;
        private String urlImage;

        public String getRequestId() {
            return requestId;
        }

        public void setRequestId(String requestId) {
            this.requestId = requestId;
        }

        public UserType getUserType() {
            return userType;
        }

        public void setUserType(UserType userType) {
            this.userType = userType;
        }

        public void setCountryCode(String countryCode) {
            this.countryCode = countryCode;
        }

        public void setMobileNumber(String mobileNumber) {
            this.mobileNumber = mobileNumber;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setGender(Gender gender) {
            this.gender = gender;
        }

        public void setBirthDate(String birthDate) {
            this.birthDate = birthDate;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setSocialUid(String socialUid) {
            this.socialUid = socialUid;
        }

        public void setSocialToken(String socialToken) {
            this.socialToken = socialToken;
        }

        public void setUrlImage(String urlImage) {
            this.urlImage = urlImage;
        }
    }

    /**
     * Account fields of a reply; only a non-empty token causes them to be stored as an
     * AccessToken.
     */
    public static class Response {
        public String name;
        public String id;
        public String token;
        public String avatar;
    }
}
