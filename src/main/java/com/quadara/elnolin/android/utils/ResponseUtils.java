/*
 * Turns a StatusResponse or a raw status code into a success flag. Only code 0 counts as success,
 * and a null response counts as failure. mappingCode returns the same generic error string
 * whatever the code.
 */
package com.quadara.elnolin.android.utils;

import android.content.Context;

import com.quadara.elnolin.android.sdk.R;
import com.quadara.elnolin.commons.http.entity.StatusResponse;

public class ResponseUtils {
	protected Context mApplicationContext;

    public ResponseUtils(Context mContext) {
        // Stores the application context rather than the one passed in, so an activity passed here
        // is not held by this object.
        mApplicationContext = mContext.getApplicationContext();
    }

    public boolean responseCode(StatusResponse response) {

        if (response != null) {
            int code = response.getCode();
            if (code == 0) {
                return true;
            } else {
                return responseCode(code, true);
            }
        }

        return false;
    }

    public boolean responseCode(int code, boolean showToast) {


        if (code == 0) {
            return true;
		} else {
			if (code == 47) {
                return false;
			}

		}

        return false;
    }

	public static String mappingCode(Context context, int code) {
        return context.getString(R.string.something_wrong);
    }
}
