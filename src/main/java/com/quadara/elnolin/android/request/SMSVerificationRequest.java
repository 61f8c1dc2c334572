/*
 * Submits a received SMS code together with the phone number, country code and reference code
 * through mService.verifySMS. response(...) decides whether the reply counts as success, and only
 * that outcome reaches the caller through success() or failure(code). A transport error clears
 * mResponse and fails with the current code.
 */
package com.quadara.elnolin.android.request;

import com.quadara.elnolin.commons.http.entity.DataResponse;
import com.quadara.elnolin.commons.http.entity.PhoneVerification;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class SMSVerificationRequest extends BaseRequest {
    private Request mRequest;

    /**
     * Store the request before doRequest runs, since the call sends this object as it is.
     */
    public void setRequest(Request request) {
        this.mRequest = request;
    }

    @Override
    protected void doRequest() {
        mService.verifySMS(mRequest, new retrofit.Callback<DataResponse<PhoneVerification.ValidateResponse>>() {
            @Override
            public void success(DataResponse<PhoneVerification.ValidateResponse> responseDataResponse, Response response) {
                mResponse = responseDataResponse;
                // The ValidateResponse data is never read here; only the pass or fail result from
                // response(...) is used.
                if (response(mResponse)) {
                    SMSVerificationRequest.this.success();
                } else {
                    SMSVerificationRequest.this.failure(code);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                mResponse = null;
                SMSVerificationRequest.this.failure(code);
            }
        });
    }

    public static class Request {
        public String verificationCode;
        public String phoneNumber;
        public String countryCode;
        public String referenceCode;
    }
}
