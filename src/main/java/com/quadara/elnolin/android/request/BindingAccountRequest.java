/*
 * Sends an account-binding call and reports success only for status code 0, and it may rewrite the
 * SDK's stored AccessToken along the way. The reply is parsed as LoginRequest.Response. The
 * rewrite uses the reply's identity fields plus mRequest's type, userType and socialUid, then
 * hands the token back through ElnolinSdk2.setToken(). A missing reply or code -1 reports failure
 * with the field code, which run() left at -1. setRequest() must be called before run().
 */
package com.quadara.elnolin.android.request;

import com.quadara.elnolin.android.AccessToken;
import com.quadara.elnolin.android.ElnolinSdk2;
import com.quadara.elnolin.android.database.SharedPref;
import com.quadara.elnolin.commons.http.entity.DataResponse;

import retrofit.RetrofitError;

public class BindingAccountRequest extends BaseRequest {

    private Request mRequest;

    public void setRequest(Request request) {
        this.mRequest = request;
    }

    @Override
    protected void doRequest() {
        mService.bindingAccount(mRequest, new retrofit.Callback<DataResponse<LoginRequest.Response>>() {

            @Override
            public void success(DataResponse<LoginRequest.Response> response, retrofit.client.Response arg1) {
                mResponse = response;
                // Null rather than a crash when no reply arrived, because the ternary guards it.
                LoginRequest.Response data = response != null ? response.getData() : null;
                if (mResponse == null || mResponse.getCode() == -1) {
                    BindingAccountRequest.this.failure(code);
                } else {
                    // Stored before branching so failure(code) below reports the server's code.
                    // For example, a reply with code 7 gives onFail(7).
                    code = mResponse.getCode();
                    if (code == 0) {
                        BindingAccountRequest.this.success();
                    } else {
                        BindingAccountRequest.this.failure(code);
                    }
                    // The token is rewritten for code 0, and also for ACCOUNT_BIND_GOT_ELNOLIN and
                    // ACCOUNT_BIND_GOT_FACEBOOK even though those already reported failure above.
                    // Data must be present.
                    if (data != null && (code == 0 || code == ElnolinEventCode.ACCOUNT_BIND_GOT_ELNOLIN.getCode()
                            || code == ElnolinEventCode.ACCOUNT_BIND_GOT_FACEBOOK.getCode())) {
                        // Only an existing token is updated. When the SDK holds none, nothing is
                        // saved, even though success may already have been reported.
                        AccessToken token = ElnolinSdk2.getInstance().getAccessToken();
                        if (token != null) {
                            // FACEBOOK and ELNOLIN take the server's identity first. The FACEBOOK
                            // branch below then overrides profile URL, type, name and user type.
                            if (mRequest != null && (LoginRequest.SdkLoginType.FACEBOOK.equals(mRequest.type)
                                    || LoginRequest.SdkLoginType.ELNOLIN.equals(mRequest.type))) {
                                token.setName(data.name);
                                token.setUid(data.id);
                                token.setToken(data.token);
                                token.setProfileUrl(data.avatar);
                                token.setType(LoginRequest.SdkLoginType.ELNOLIN.name());
                                String usrtype = null;
                                if (mRequest.userType != null) {
                                    // With no userType on the request, the stored user type is set
                                    // to null.
                                    usrtype = mRequest.userType.name();
                                }
                                token.setUserType(usrtype);
                            }
                            // Bind value: 1 for FACEBOOK, 2 for ELNOLIN, 3 for any other type or a
                            // null request.
                            if (mRequest != null && LoginRequest.SdkLoginType.FACEBOOK.equals(mRequest.type)) {
                                token.setBind(1);
                                // Built from the request's social id, replacing the server avatar
                                // set above.
                                token.setProfileUrl("https://graph.facebook.com/" + mRequest.socialUid + "/picture?type=large");
                                token.setType(LoginRequest.SdkLoginType.FACEBOOK.name());
                                // The display name comes from the locally stored fbUserName value,
                                // not from the server reply.
                                String fbUserName = SharedPref.read("fbUserName", mContext);
                                token.setName(fbUserName);
                                token.setUserType(LoginRequest.SdkLoginType.FACEBOOK.name());
                            } else if (mRequest != null && LoginRequest.SdkLoginType.ELNOLIN.equals(mRequest.type)) {
                                token.setBind(2);
                            } else {
                                token.setBind(3);
                            }

                            ElnolinSdk2.getInstance().setToken(token);
                        }
                    }
                }
            }

            @Override
            public void failure(RetrofitError arg0) {
                // Network errors report the field code, -1 from run(), and clear mResponse after
                // the callback is queued.
                BindingAccountRequest.this.failure(code);
                mResponse = null;
            }
        });
    }

    /**
     * Same fields as a login request; doRequest() reads its type, userType and socialUid.
     */
    public static class Request extends LoginRequest.Request {
    }

    /**
     * Empty; the reply is parsed as LoginRequest.Response instead.
     */
    public static class Response {

    }
}
