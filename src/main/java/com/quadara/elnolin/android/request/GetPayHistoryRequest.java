/*
 * Fetches purchase history for a token and transaction id. A reply with status code 0 reports
 * success even without data, and anything else reports failure with the field code.
 */
package com.quadara.elnolin.android.request;

import com.quadara.elnolin.commons.http.entity.DataResponse;

import java.util.List;

import retrofit.RetrofitError;

public class GetPayHistoryRequest extends BaseRequest {

    private Request mRequest;

    public void setRequest(Request request) {
        mRequest = request;
    }

    @Override
    protected void doRequest() {
        mService.getPayHistory(mRequest, new retrofit.Callback<DataResponse<Response>>() {

            @Override
            public void success(DataResponse<Response> response, retrofit.client.Response arg1) {
                mResponse = response;
                if (response(response)) {
                    GetPayHistoryRequest.this.success();
                } else {
                    GetPayHistoryRequest.this.failure(code);
                }
            }

            @Override
            public void failure(RetrofitError arg0) {
                // mResponse is left as it was on network errors.
                GetPayHistoryRequest.this.failure(code);
            }
        });
    }

    /**
     * The last reply, typed with this request's Response.
     */
    @SuppressWarnings("unchecked")
    @Override
    public DataResponse<Response> getResponse() {
        // Callers read the history list from here after onSuccess. getData() may be null, since
        // only the code was checked.
        return (DataResponse<Response>) mResponse;
    }

    public static class Request {
        public String token;
        public String transaction_id;
    }

    public static class Response {
        /**
         * Not checked before success is reported.
         */
        public List<History> list;

        public static class History {
            public String _id;
            public long cts;
            public String status;
            public String name;
            public int price;
            public String type;
        }
    }
}
