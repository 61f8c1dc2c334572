/*
 * Reports a Google Play purchase to the server through mService.googlePayResult and keeps retrying
 * until the server gives a definite answer. A success code ends with success(), and
 * GOOGLE_ORDER_ERROR (30) ends at once with failure(30). Any other code, a null body or a
 * transport error schedules another attempt one second later through mHandler. The index counter
 * is shared by all attempts, so the request gives up after the first call plus 20 retries.
 */
package com.quadara.elnolin.android.request;

import com.quadara.elnolin.commons.http.entity.DataResponse;

import retrofit.RetrofitError;

public class GooglePayResultRequest extends BaseRequest {
    private Request request;

    /**
     * Stores the request that every attempt sends again unchanged, so it must be set before the
     * request runs.
     */
    public void setRequest(Request request, String uid) {
        this.request = request;
    }

    /**
     * Number of retries left. It is never reset, so one instance allows 20 retries over its whole
     * life.
     */
    private int index = 20;

    @Override
    protected void doRequest() {
        mService.googlePayResult(request,
                new retrofit.Callback<DataResponse<Response>>() {
                    @Override
                    public void success(
                            DataResponse<Response> responseDataResponse,
                            retrofit.client.Response response) {
                        mResponse = responseDataResponse;
                        if (mResponse != null) {
                            // Keeps the server's code so that failure after the last retry reports
                            // it. A null body leaves code at its previous value.
                            code = mResponse.getCode();
                            if (mResponse.getCode() == ElnolinEventCode.EVENT_SUCCESS.getCode()) {
                                GooglePayResultRequest.this.success();
                                return;
                            } else {
                                if (mResponse.getCode() == ElnolinEventCode.GOOGLE_ORDER_ERROR.getCode()) {
                                    GooglePayResultRequest.this.failure(code);
                                    return;
                                }
                            }
                        }

                        // Retry after one second while attempts remain
                        if (index-- > 0) {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    doRequest();
                                }
                            }, 1000);
                        } else {
                            GooglePayResultRequest.this.failure(code);
                            return;
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        // A transport error replaces any earlier server code with 1000, so running
                        // out of retries after such an error reports INTERNAL_SERVER_ERROR.
                        code = ElnolinEventCode.INTERNAL_SERVER_ERROR.getCode();
                        if (index-- > 0) {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    doRequest();
                                }
                            }, 1000);
                        } else {
                            GooglePayResultRequest.this.failure(code);
                            return;
                        }
                    }
                });
    }

    public static class Request {
        public String signature;
        public String purchaseInfo;
        public String orderId;
    }

    /**
     * Empty because only the reply's code decides the outcome.
     */
    public static class Response {

    }
}
