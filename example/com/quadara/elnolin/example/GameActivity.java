/*
 * A host Activity that keeps the order a game must keep with the SDK. In onCreate it registers
 * itself as listener, calls init with itself, then asks for a login. Each lifecycle callback is
 * forwarded to the SDK's matching hook. Every IElnolinListener callback only prints its arguments
 * with a "[game] " prefix, which is how ExampleRun's output shows what the SDK reported.
 */
package com.quadara.elnolin.example;

import android.app.Activity;
import android.os.Bundle;

import com.quadara.elnolin.android.AccessToken;
import com.quadara.elnolin.android.ElnolinSdk2;
import com.quadara.elnolin.android.IElnolinListener;
import com.quadara.elnolin.android.entity.ProductInfo;

import java.util.List;

/**
 * A game's Activity doing the host's part: it starts the SDK, prints what the SDK reports, and
 * asks for a login.
 */
public class GameActivity extends Activity implements IElnolinListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before init and requestLogin, so a listener is in place before either of them
        // can report anything.
        ElnolinSdk2.getInstance().registerListener(this);
        ElnolinSdk2.getInstance().init(this);
        // Kept after init, as the SDK's screens log "call ElnolinSdk2.init first" and open nothing
        // without a host activity.
        ElnolinSdk2.getInstance().requestLogin();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The SDK hook runs after super when resuming, but before super in onPause and onDestroy
        // below, so it always sees the Activity while it is still live.
        ElnolinSdk2.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        ElnolinSdk2.getInstance().onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        ElnolinSdk2.getInstance().onDestroy(this);
        super.onDestroy();
    }

    private static void print(String line) {
        System.out.println("[game] " + line);
    }

    public void onGetProductList(int code, List<ProductInfo> lists) {
        // A null list prints as "none" instead of a size.
        print("onGetProductList " + code + " " + (lists == null ? "none" : lists.size() + " products"));
    }

    public void onGetProductList2(int code, List<ProductInfo> lists) {
        print("onGetProductList2 " + code + " " + (lists == null ? "none" : lists.size() + " products"));
    }

    public void onOrderResult(int code) {
        print("onOrderResult " + code);
    }

    public void onShareImage(int code, String message) {
        print("onShareImage " + code + " " + message);
    }

    public void onShareLinkResule(int code, String message) {
        print("onShareLinkResule " + code + " " + message);
    }

    public void inviteFriends(int code, String message) {
        print("inviteFriends " + code + " " + message);
    }

    public void onLogin(int code, AccessToken token) {
        print("onLogin " + code + " " + token.getType() + " " + token.getUid());
    }

    public void onLogout(int code) {
        print("onLogout " + code);
    }

    public void onPayOrderState(int code, String productId, String orginId, int payType) {
        print("onPayOrderState " + code + " " + productId + " " + orginId + " " + payType);
    }

    public void onTokenChange(AccessToken token) {
        // A null token is printed as "none" rather than read.
        print("onTokenChange " + (token == null ? "none" : token.getUid()));
    }

    public void onGooglePayInit(int code, String message) {
        print("onGooglePayInit " + code + " " + message);
    }

    public void onCreateOrderId(int code, String orderId) {
        print("onCreateOrderId " + code + " " + orderId);
    }

    public void onLoginFailed() {
        print("onLoginFailed");
    }
}
