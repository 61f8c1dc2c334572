/*
 * Fetches the application configuration, which takes no request body. On a reply with code 0 and
 * data, it stores the config as JSON under applicationConfig in shared preferences, hands it to
 * the SDK's change notifier and reports success. Any other reply or a network error reports
 * failure with the field code and clears mResponse.
 */
package com.quadara.elnolin.android.request;

import com.quadara.elnolin.android.JSONUtils;
import com.quadara.elnolin.android.ElnolinSdk2;
import com.quadara.elnolin.android.database.SharedPref;
import com.quadara.elnolin.android.entity.ApplicationConfig;
import com.quadara.elnolin.commons.http.entity.DataResponse;

import retrofit.RetrofitError;

public class GetSdkConfigRequest extends BaseRequest {

    private Request mRequest;

    public void setRequest(Request request) {
        this.mRequest = request;
    }

    @Override
    protected void doRequest() {
        // The service call takes only the callback.
        mService.getSdkConfig(new retrofit.Callback<DataResponse<ApplicationConfig>>() {

            @Override
            public void success(DataResponse<ApplicationConfig> config, retrofit.client.Response arg1) {
                mResponse = config;
                if (dataResponse(config)) {
                    ApplicationConfig data = config.getData();
                    String json = JSONUtils.toJson(data);
                    // Written with the static application context from init().
                    SharedPref.write("applicationConfig", json, mContext);
                    ElnolinSdk2.getInstance().getChangeNotify().notifyConfig(data);
                    GetSdkConfigRequest.this.success();
                } else {
                    GetSdkConfigRequest.this.failure(code);
                    mResponse = null;
                }
            }

            @Override
            public void failure(RetrofitError arg0) {
                GetSdkConfigRequest.this.failure(code);
                mResponse = null;
            }
        });
    }

    public static class Request {}
}
