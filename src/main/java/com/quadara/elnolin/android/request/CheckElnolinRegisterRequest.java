/*
 * Checks an Elnolin registration with the server. Once a reply has code 0 and data, it builds a
 * fresh AccessToken of type ELNOLIN, stores it in the SDK and reports success. Any other reply is
 * retried every 3 seconds on the shared main-looper handler until the retry budget in index runs
 * out, and then failure is reported.
 */
package com.quadara.elnolin.android.request;

import com.quadara.elnolin.android.AccessToken;
import com.quadara.elnolin.android.ElnolinSdk2;
import com.quadara.elnolin.commons.constant.UserType;
import com.quadara.elnolin.commons.http.entity.DataResponse;

import retrofit.RetrofitError;

public class CheckElnolinRegisterRequest extends BaseRequest {

    private Request request;

    /**
     * Applied to the new token only when non-null.
     */
    private UserType userType;

    public void setRequest(Request request, UserType userType) {
        this.request = request;
        this.userType = userType;
    }

    /**
     * Retry budget that run() does not reset: 5 retries after the first call, so at most 6 calls
     * and about 15 s of waiting.
     */
    private int index = 5;
    @Override
    protected void doRequest() {
        mService.checkElnolinRegister(request, new retrofit.Callback<DataResponse<Response>>() {

            @Override
            public void success(DataResponse<Response> response, retrofit.client.Response arg1) {
                mResponse = response;
                if (dataResponse(response)) {
                    Response data = response.getData();
                    AccessToken token = new AccessToken();
                    token.setName(data.name);
                    token.setToken(data.token);
                    token.setUid(data.id);
                    token.setProfileUrl(data.avatar);
                    token.setType(LoginRequest.SdkLoginType.ELNOLIN.name());
                    if  (userType != null) {
                        token.setUserType(userType.name());
                    }
                    ElnolinSdk2.getInstance().setToken(token);
                    CheckElnolinRegisterRequest.this.success();
                } else {
                	// Retries happen only once mHandler exists, which success() or failure() of
                	// some request creates; otherwise failure is reported at once.
                	if (index > 0 && mHandler != null) {
                		mHandler.postDelayed(new Runnable() {
							
							@Override
							public void run () {
								doRequest();
							}
						}, 3000);
                		index--;
                	} else {
                		CheckElnolinRegisterRequest.this.failure(code);
                	}
                }
            }

            @Override
            public void failure(RetrofitError arg0) {
                // Network errors are not retried.
                mResponse = null;
                CheckElnolinRegisterRequest.this.failure(code);
            }
        });
    }

    public static class Request {
        public String requestId;
        public String uid;
        public String id;
    }

    public static class Response {
        public String name;
        public String id;
        public String token;
        public String avatar;
    }
}
