/*
 * Asks the server to send an SMS verification code for the phone described in the stored request.
 * responseNToast judges the reply and decides between success() and failure(code). A transport
 * error clears mResponse and fails with the current code.
 */
package com.quadara.elnolin.android.request;

import com.quadara.elnolin.commons.http.entity.DataResponse;
import com.quadara.elnolin.commons.http.entity.PhoneVerification;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class SMSSentNewRequest extends BaseRequest {
    private PhoneVerification.GenerateRequest mRequest;

    /**
     * Must be called before doRequest, because every send uses this object.
     */
    public void setRequest(PhoneVerification.GenerateRequest request) {
        this.mRequest = request;
    }

    @Override
    protected void doRequest() {
        mService.sendSMSVerification(mRequest, new retrofit.Callback<DataResponse<PhoneVerification.GenerateResponse>>() {
            @Override
            public void success(DataResponse<PhoneVerification.GenerateResponse> responseDataResponse, Response response) {
                mResponse = responseDataResponse;
                if (responseNToast(mResponse)) {
                    SMSSentNewRequest.this.success();
                } else {
                    SMSSentNewRequest.this.failure(code);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // Clearing the reply keeps a stale body from an earlier call from being read after
                // this failure.
                mResponse = null;
                SMSSentNewRequest.this.failure(code);
            }
        });
    }
}
