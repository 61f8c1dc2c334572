/*
 * Exposes call methods to page scripts under the name held in YOGRTJS, taking either a name alone
 * or a name with a value.
 */
package com.quadara.elnolin.android.web;

import android.webkit.JavascriptInterface;

public interface IElnolinJS {
    /**
     * elnolin js object name, used to be called by js
     */
    public static final String YOGRTJS = "Yogrtjs";

    public static final String CLOSE = "close";

    @JavascriptInterface
    public void call(String name);

    @JavascriptInterface
    public void call(String name, String value);
}
