/*
 * Asks the server whether a social login id is known. When the reply carries data, it replaces the
 * SDK's token with a new FACEBOOK-type AccessToken filled from that data and reports success.
 * Missing data or a network error reports failure with the field code, -1 from run().
 */
package com.quadara.elnolin.android.request;

import com.quadara.elnolin.android.AccessToken;
import com.quadara.elnolin.android.ElnolinSdk2;
import com.quadara.elnolin.commons.http.entity.DataResponse;
import com.quadara.elnolin.commons.http.entity.SocialLogin;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class CheckSocialIdRequest extends BaseRequest {

    private SocialLogin.Request request;

    public void setRequest(SocialLogin.Request request) {
        this.request = request;
    }

    @Override
    protected void doRequest() {
        mService.checkSocialId(request, new retrofit.Callback<DataResponse<SocialLogin.Response>>() {

            @Override
            public void success(DataResponse<SocialLogin.Response> response, Response arg1) {
                mResponse = response;
                // The status code is not checked here; only the presence of data decides the
                // outcome.
                SocialLogin.Response data = response.getData();
                if (data != null) {
                    AccessToken token = new AccessToken();
                    token.setBirthday(data.getBirthDate());
                    token.setGender(data.getGender().toString());
                    token.setName(data.getName());
                    token.setToken(data.getToken());
                    token.setUid(data.getUid());
                    token.setProfileUrl(data.getImgUrl());
                    // The type is fixed to FACEBOOK whatever the request carried.
                    token.setType(LoginRequest.SdkLoginType.FACEBOOK.name());
                    ElnolinSdk2.getInstance().setToken(token);
                    CheckSocialIdRequest.this.success();
                } else {
                    CheckSocialIdRequest.this.failure(code);
                }
            }

            @Override
            public void failure(RetrofitError arg0) {
                // Cleared so getResponse() returns null after a network failure.
                mResponse = null;
                CheckSocialIdRequest.this.failure(code);
            }
        });
    }

}
