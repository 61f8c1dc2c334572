/*
 * Posts user content, optionally with media, to the server. setData() must run first; it builds
 * the request from the text, the last known location, share type NEARBY and type 0. Success needs
 * only status code 0, and any other code or a network error reports failure with the field code.
 */
package com.quadara.elnolin.android.request;

import android.content.Context;
import android.location.Location;

import com.quadara.elnolin.android.entity.TypedMedia;
import com.quadara.elnolin.android.utils.LocationUtil;
import com.quadara.elnolin.commons.http.entity.DataResponse;

import retrofit.RetrofitError;

public class CreatePostRequest extends BaseRequest {

    private Request request;
    /**
     * Instance field that hides the static BaseRequest.mContext within this class.
     */
    private Context mContext;
    private TypedMedia typedMedia;

    public void setData(Context context, String content, TypedMedia typedMedia) {
        this.typedMedia = typedMedia;
        mContext = context;
        request = new Request();
        request.content = content;
        Location location = LocationUtil.getInstance().getLastLocation();
        // With no known location, latitude and longitude stay at 0.0.
        if (location != null) {
            request.latitude = location.getLatitude();
            request.longitude = location.getLongitude();
        }
        request.shareTo = ShareType.NEARBY;
        request.type = 0;
    }

    @Override
    protected void doRequest() {
        mService.addPost(typedMedia, null, null, null, request, new retrofit.Callback<DataResponse<Response>>() {

            @Override
            public void success(DataResponse<Response> response, retrofit.client.Response arg1) {
                mResponse = response;
                // Data is not required; a code 0 reply with no id still counts as success.
                if (response(response)) {
                    CreatePostRequest.this.success();
                } else {
                    CreatePostRequest.this.failure(code);
                }
            }

            @Override
            public void failure(RetrofitError arg0) {
                // mResponse is not cleared here, so getResponse() still returns the previous
                // reply, or null.
                CreatePostRequest.this.failure(code);
            }
        });

    }

    public static enum ShareType {
        NEARBY,
        FOLLOWERS
    }

    public static class Request {
        public double latitude;
        public double longitude;
        public ShareType shareTo;
        public int type;
        public String content;
    }

    public static class Response {
        public long id;
        public long created_time;
    }

}
