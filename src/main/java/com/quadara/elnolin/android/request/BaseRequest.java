/*
 * Base for one-shot server calls: init() stores the application context and the shared service,
 * run() resets the result code and calls the subclass's doRequest(), and the subclass reports the
 * outcome through success() or failure(). Those two post the registered Callback onto the main
 * looper through one handler that every request shares. response() and dataResponse() are the
 * common tests for a zero status code, and dataResponse() also requires a data payload.
 */
package com.quadara.elnolin.android.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quadara.elnolin.android.server.ServerManager;
import com.quadara.elnolin.android.server.ElnolinService;
import com.quadara.elnolin.commons.http.entity.DataResponse;
import com.quadara.elnolin.commons.http.entity.StatusResponse;

public abstract class BaseRequest {
    /**
     * Shared by all requests and null until init() runs, so init() must come before any run().
     */
    protected static ElnolinService mService;
    protected static Handler mHandler;
    static Context mContext;
    /**
     * run() resets this to -1. Failures that pass this field report -1 unless a subclass has
     * stored the server code first.
     */
    protected int code = -1;
    protected Callback callback;
    protected DataResponse<?> mResponse;

    public static void init(Context context) {
        mContext = context.getApplicationContext();
        mService = ServerManager.getService(mContext);
    }

    public void register(Callback callback) {
        this.callback = callback;
    }

    public void unregister(Callback callback) {
        // Clears whatever callback is set; the argument is not compared.
        this.callback = null;
    }

    public void run() {
        this.code = -1;
        this.doRequest();
    }

    protected void success() {
        if (this.callback != null) {
            if (mHandler == null) {
                mHandler = new Handler(Looper.getMainLooper());
            }
            mHandler.post(new Runnable() {

                @Override
                public void run () {
                    // Checked again because unregister() may run after posting but before
                    // execution.
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }
            });
        }
    }

    protected void failure(final int code) {
        if (this.callback != null) {
            if (mHandler == null) {
                mHandler = new Handler(Looper.getMainLooper());
            }
            mHandler.post(new Runnable() {

                @Override
                public void run () {
                    if (callback != null) {
                        callback.onFail(code);
                    }
                }
            });
        }
    }

    protected boolean response(StatusResponse response) {
        if (response == null) { return false; }
        if (response.getCode() == 0) {
            return true;
        }
        return false;
    }

    protected boolean dataResponse(DataResponse<?> response) {
        if (response == null) { return false; }
        if (response.getCode() == 0) {
            // A zero code with null data counts as failure.
            return response.getData() != null;
        }
        return false;
    }

    protected boolean responseNToast(StatusResponse response) {
        if (response.getCode() == 0) {
            return true;
        } else {
            return false;
        }
    }

    protected abstract void doRequest();

    public DataResponse<?> getResponse() {
        return mResponse;
    }

    public static interface Callback {
        public void onSuccess();

        public void onFail(int code);
    }
}
