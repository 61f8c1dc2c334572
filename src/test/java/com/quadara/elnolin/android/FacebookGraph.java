/*
 * A Robolectric shadow that replaces GraphRequest.executeAsync, but only in tests that list it in
 * @Config. The me field is static, so a test has to set it before any /me request, and it stays
 * set for later tests.
 */
package com.quadara.elnolin.android;

import android.os.Handler;
import android.os.Looper;

import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;

/**
 * Facebook's Graph API can't be reached here: a test's /me request is answered on the main thread
 * with the profile the test sets; every other request goes out as it would.
 */
@Implements(GraphRequest.class)
public class FacebookGraph {
    static JSONObject me;

    @RealObject
    private GraphRequest request;

    @Implementation
    protected GraphRequestAsyncTask executeAsync() throws Exception {
        // Requests for any other path are sent for real through executeBatchAsync.
        if (!"me".equals(request.getGraphPath())) {
            return GraphRequest.executeBatchAsync(request);
        }
        // The constructor is opened with setAccessible. The connection is passed as null, and both
        // the raw body and the parsed object come from me.
        Constructor<GraphResponse> answer = GraphResponse.class.getDeclaredConstructor(
                GraphRequest.class, HttpURLConnection.class, String.class, JSONObject.class);
        answer.setAccessible(true);
        GraphResponse response = answer.newInstance(request, null, me.toString(), me);
        // The callback is posted rather than run at once, so it fires only when the main looper
        // runs, later than the call, much as a network answer would. The caller gets null instead
        // of a task.
        new Handler(Looper.getMainLooper()).post(() -> request.getCallback().onCompleted(response));
        return null;
    }
}
