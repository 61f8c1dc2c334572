/*
 * Fetches the product list for a country. When the reply has code 0 and a non-empty list, it
 * stores the list as JSON in shared preferences under applicationProducts, passes it to the SDK's
 * change notifier and reports success. An empty or null list, another code or a network error
 * reports failure with the field code.
 */
package com.quadara.elnolin.android.request;

import com.quadara.elnolin.android.JSONUtils;
import com.quadara.elnolin.android.ElnolinSdk2;
import com.quadara.elnolin.android.database.SharedPref;
import com.quadara.elnolin.android.entity.ProductInfo;
import com.quadara.elnolin.commons.http.entity.DataResponse;

import java.util.List;

import retrofit.RetrofitError;

public class GetProductListRequest extends BaseRequest {

    private Request mRequest;

    public void setRequest(Request request) {
        this.mRequest = request;
    }

    @Override
    protected void doRequest() {
        mService.getProductList(mRequest, new retrofit.Callback<DataResponse<Response>>() {

            @Override
            public void success(DataResponse<Response> response, retrofit.client.Response arg1) {
                mResponse = response;
                if (dataResponse(response)) {
                    List<ProductInfo> plist = response.getData().list;
                    // An empty list fails but, unlike the other failure paths, keeps mResponse.
                    if (plist != null && plist.size() > 0) {
                        // Uses the static application context set by init().
                        SharedPref.write(
                                "applicationProducts",
                                JSONUtils.toJson(plist),
                                mContext);
                        ElnolinSdk2.getInstance().getChangeNotify().notifyProducts(plist);
                        GetProductListRequest.this.success();
                    } else {
                        GetProductListRequest.this.failure(code);
                    }
                } else {
                    GetProductListRequest.this.failure(code);
                    // Cleared so getResponse() returns null after this failure.
                    mResponse = null;
                }
            }

            @Override
            public void failure(RetrofitError arg0) {
                GetProductListRequest.this.failure(code);
                mResponse = null;
            }
        });
    }

    public static class Request {
        public String country;
    }

    public static class Response {
        public List<ProductInfo> list;
    }
}
