/*
 * Asks the server for a transaction id for a typed, priced purchase and keeps the returned string
 * for getTransactionId(). A code 0 reply reports success. Any other reply reports failure with the
 * server's own code, and a network error reports it with the field code, -1 from run().
 */
package com.quadara.elnolin.android.request;

import com.quadara.elnolin.commons.http.entity.DataResponse;

import retrofit.RetrofitError;

public class GetTransactionIdRequest extends BaseRequest {

    private Request mRequest;

    private String mTransactionId;

    public void setRequst(Request requst) {
        this.mRequest = requst;
    }

    @Override
    protected void doRequest() {
        mService.getTransactionId(mRequest, new retrofit.Callback<DataResponse<String>>() {

            @Override
            public void success(DataResponse<String> response, retrofit.client.Response arg1) {
                if (response(response)) {
                    // Stored even when null; this class never assigns mResponse.
                    mTransactionId = response.getData();
                    GetTransactionIdRequest.this.success();
                } else {
                    GetTransactionIdRequest.this.failure(response.getCode());
                }
            }

            @Override
            public void failure(RetrofitError arg0) {
                GetTransactionIdRequest.this.failure(code);
            }
        });
    }

    public static class Request {
        public String type;
        public int price;
        public String token;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

}
