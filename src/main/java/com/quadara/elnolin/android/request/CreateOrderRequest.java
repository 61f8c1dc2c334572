/*
 * Creates a product order on the server. On a reply with code 0 and data, it reports success and
 * passes the new order id to the SDK's change notifier with the EVENT_SUCCESS code. Other replies
 * and network errors report failure with the field code and clear mResponse.
 */
package com.quadara.elnolin.android.request;

import com.quadara.elnolin.android.ElnolinSdk2;
import com.quadara.elnolin.commons.http.entity.DataResponse;

import retrofit.RetrofitError;

public class CreateOrderRequest extends BaseRequest {

    private Request mRequest;

    private String uid;

    public void setRequest(Request request,String uid) {
         this.mRequest = request;
         this.uid = uid;
    }

    @Override
    protected void doRequest() {
        mService.createProductOder(mRequest, new retrofit.Callback<DataResponse<Response>>() {

            @Override
            public void success(DataResponse<Response> response, retrofit.client.Response arg1) {
            	mResponse = response;
                if (dataResponse(response)) {
                    Response data = response.getData();
                    // success() only posts onSuccess to the main looper, so the notifier call
                    // below runs within this callback.
                    CreateOrderRequest.this.success();
                    // dataResponse() guarantees data is non-null.
                    ElnolinSdk2.getInstance().getChangeNotify().notifyCreateOrder(ElnolinEventCode.EVENT_SUCCESS.getCode(), data.id);
                    
                } else {
                    CreateOrderRequest.this.failure(code);
                    mResponse = null;
                }
            }

            @Override
            public void failure(RetrofitError arg0) {
                CreateOrderRequest.this.failure(code);
                mResponse = null;
            }
        });
    }

    /**
     * The last reply, typed with this request's Response.
     */
    @SuppressWarnings("unchecked")
    @Override
    public DataResponse<Response> getResponse() {
        // This class only ever assigns DataResponse<Response> replies to mResponse, and it is null
        // after a failure.
        return (DataResponse<Response>) mResponse;
    }

    public static class Request{
        public String orgineId;
        /**
         * Sent as 0 unless the caller changes it.
         */
        public int sandbox = 0;
        public String id;
    }

    public static class Response{
        public String id;
        public String productionURL;
    }
}
