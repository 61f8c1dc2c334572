/*
 * Opens a full-screen WebView on the URL that startWeb puts into the intent. Script on the loaded
 * page reaches the activity through one bridge object, and closing the activity is that object's
 * only effect. The activity has to be started through startWeb, because onCreate reads the URL
 * only from that extra.
 */
package com.quadara.elnolin.android.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a payment page. The page closes it by calling Yogrtjs.call('close').
 */
public class WebActivity extends Activity {
    private static final String EXTRA_URL = "url";

    public static void startWeb(Activity activity, String url) {
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        activity.startActivity(intent);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new IElnolinJS() {
            @JavascriptInterface
            @Override
            public void call(String name) {
                // The one-argument form forwards with a null value, so both forms behave the same.
                call(name, null);
            }

            @JavascriptInterface
            @Override
            public void call(String name, String value) {
                // Any name other than CLOSE is ignored, and value is never read.
                if (IElnolinJS.CLOSE.equals(name)) {
                    finish();
                }
            }
        }, IElnolinJS.YOGRTJS);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
