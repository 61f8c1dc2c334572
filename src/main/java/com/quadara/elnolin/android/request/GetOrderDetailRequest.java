/*
 * Polls an order's status until the server reports a statu above 1, then reports success. Each
 * reply that falls short, and each network error, schedules another doRequest() on the shared
 * handler with a growing delay. Once the budget in index is spent, it clears mResponse and reports
 * failure code 4.
 */
package com.quadara.elnolin.android.request;

import com.quadara.elnolin.commons.http.entity.DataResponse;

import retrofit.RetrofitError;

public class GetOrderDetailRequest extends BaseRequest {

    private Request mRequest;

    private String uid;

    public void setRequest(Request request, String uid) {
        this.mRequest = request;
        this.uid = uid;
    }

    /**
     * Retry budget that run() does not reset: after 6 retries, 7 calls in all, the next shortfall
     * fails.
     */
    private int index = 6;

    @Override
    protected void doRequest() {

        mService.getOrderDetail(mRequest, new retrofit.Callback<DataResponse<Response>>() {

            @Override
            public void success(DataResponse<Response> response, retrofit.client.Response arg1) {
                mResponse = response;
                // Success needs code 0, data and a statu of 2 or more; a statu of 0 or 1 keeps
                // polling.
                if (dataResponse(response) && response.getData() != null && response.getData().statu > 1) {
                    GetOrderDetailRequest.this.success();
                    return;
                }
                // Poll again with a growing delay until the order is processed
                if (index > 0) {
                    // The delay is 2*(7-index) seconds. Index 6 waits 2 s and index 5 waits 4 s,
                    // down to index 1 waiting 12 s, 42 s in total.
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run () {
                            doRequest();
                        }
                    }, 2 * (7 - index) * 1000);
                } else {
                    mResponse = null;
                    GetOrderDetailRequest.this.failure(4);
                }
                // Decremented after scheduling, so the delay above uses the value before the
                // decrement.
                index--;
            }

            @Override
            public void failure(RetrofitError arg0) {
                if (index > 0) {
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run () {
                            doRequest();
                        }
                    }, 2 * (7 - index) * 1000);
                } else {
                    mResponse = null;
                    GetOrderDetailRequest.this.failure(4);
                }
                index--;
            }
        });
    }

    /**
     * The last reply, typed with this request's Response.
     */
    @SuppressWarnings("unchecked")
    @Override
    public DataResponse<Response> getResponse() {
        return (DataResponse<Response>) mResponse;
    }

    public static class Request {
        public String orderId;
    }

    public static class Response {
        public int statu;
    }
}
