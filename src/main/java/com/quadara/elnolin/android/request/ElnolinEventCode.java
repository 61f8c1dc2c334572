/*
 * Maps numeric result codes from the server and the SDK to fixed messages. The two static lookups
 * scan values() in declaration order and stop at the first constant whose code equals the given
 * int. One shows that message as a toast through Tools.showToast and reports whether a match was
 * found. The other returns the message, or null when no constant matches.
 */
package com.quadara.elnolin.android.request;

import android.content.Context;

import com.quadara.elnolin.android.utils.Tools;

public enum ElnolinEventCode {

    /**
     * Constants are not in numeric order (100, 10 and 30 come after 1202), and the lookups do not
     * depend on order. Each code appears only once, so the first match a scan finds is the only
     * one.
     */
    EVENT_SUCCESS(0, "EVENT_SUCCESS"), INTERNAL_SERVER_ERROR(1000,
            "INTERNAL SERVER ERROR"), INVALID_PARAMETER(1001,
            "INVALID PARAMETER"), ACCOUNT_NOT_FOUND(1101,
            "ACCOUNT NOT FOUND"), ACCOUNT_ALREADY_EXIST(1102,
            "ACCOUNT ALREADY EXIST"), ACCOUNT_PASSWORD_INVALID(1103,
            "ACCOUNT PASSWORD INVALID"), ACCOUNT_AUTHORIZE_FAILED(1104,
            "ACCOUNT AUTHORIZE FAILED"), ACCOUNT_REGISTER_WAITING(1105,
            "ACCOUNT REGISTER WAITING"), ACCOUNT_REGISTER_INVALID_PB(1106,
            "ACCOUNT REGISTER INVALID RESULT"), ACCOUNT_BIND_GOT_ELNOLIN(1107,
            "ACCOUNT ALREADY BIND ELNOLIN"), ACCOUNT_BIND_GOT_FACEBOOK(1108,
            "ACCOUNT ALREADY BIND FACEBOOK"), ACCOUNT_BIND_ELNOLIN_EXIST(1109,
            "ELNOLIN ALREADY BIND"), ACCOUNT_BIND_FACEBOOK_EXIST(1110,
            "FACEBOOK ALREADY BIND"), APP_UNAUTHORIZED(1201,
            "APP UNAUTHORIZED"), APP_CONFIG_ERROR(1202, "APP_CONFIG_ERROR"),
    /**
     * Messages are not unique: 100081 and 100082 both read "PAY ORDER INVALID". A message
     * therefore cannot be mapped back to one code.
     */
    DATA_FORMAT_ERROR(100, "DATA_FORMAT_ERROR"), PRODUCT_NOT_EXIT(10,
            "PRODUCT_NOT_EXIT"), GOOGLE_ORDER_ERROR(30,
            "APP GOOGLE_ORDER_ERROR"), ERROR_GET_CONFIG_ERROR(100067,
            "APP GET CONFIG ERROR"), ERROR_FACEBOOK_USER_CANCEL(100068,
            "FACEBOOK USER CANCEL"), ERROR_FACEBOOK_ERROR(100069,
            "FACEBOOK LOGIN ERROR"), ERROR_FACEBOOK_PERMISSION_INVALID(100070,
            "APP FACEBOOK_PERMISSION_INVALID"), ERROR_GOOGLEPAY_FAIL(100071,
            "APP GOOGLEPAY FAIL"), ERROR_GOOGLEPAY_INIT_FAIL(100072,
            "APP GOOGLEPAY INIT FAIL"), ERROR_PRODUCT_INFO_ERROR(100073,
            "APP PRODUCT INFO ERROR"), REQUEST_SMSPERMISSION_FAIL(100074,
            "APP SMS PERMISSION FAIL"), EVENT_CREATE_ORDER_FAIL(100075,
            "APP CREATE ORDER FAIL"), EVENT_ORDER_CREATE_SUCCESS(100076,
            "PAY ORDER CREATE SUCCESS"), EVENT_ORDER_PAY_SUCCESS(100077,
            "PAY ORDERPAY SUCCESS"), EVENT_ORDER_CONSUMPTION_SUCCESS(100078,
            "PAY ORDER CONSUMPTION SUCCESS"), EVENT_ORDER_CANCEL(100079,
            "PAY ORDER CANCEL"), EVENT_ORDER_NOT_EXIST(100081,
            "PAY ORDER INVALID"), EVENT_ORDER_INVALID(100082,
            "PAY ORDER INVALID"), EVENT_LANREVAN_LOGIN_FAIL(100083,
            "LANREVAN LOGIN FAIL"), EVENT_PAY_CANCEL(100084,
            "PAY ACTION CANCEL");


    int code;
    String msg;

    /**
     * Sets code and message once per constant; nothing in this enum changes them afterwards.
     */
    ElnolinEventCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return msg;
    }

    /**
     * Returns true only after a toast was shown. An unknown code such as 42 shows nothing and
     * returns false, so callers can fall back to their own message. The scan costs one comparison
     * per constant.
     */
    public static boolean generalErrorCodeAndToast(Context c, int code) {
        ElnolinEventCode[] codes = ElnolinEventCode.values();
        for (ElnolinEventCode ec : codes) {
            if (ec.getCode() == code) {
                Tools.showToast(c, ec.getMessage());
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null for an unknown code, so callers must check before using the result. For
     * example, 100082 gives "PAY ORDER INVALID", the same text as 100081.
     */
    public static String getErrorString(int code) {
        ElnolinEventCode[] codes = ElnolinEventCode.values();
        for (ElnolinEventCode ec : codes) {
            if (ec.getCode() == code) {
                return ec.getMessage();

            }
        }
        return null;
    }
}
