/*
 * A no-op IElnolinListener. Every method has an empty body, so a subclass overrides only the
 * callbacks it needs, as Elnolin2Activity's login listener does with onTokenChange alone.
 */
package com.quadara.elnolin.android;

import com.quadara.elnolin.android.entity.ProductInfo;

import java.util.List;

/**
 * An IElnolinListener that ignores every callback, so a caller overrides only the ones it needs.
 */
public class IElnolinListenerStub implements IElnolinListener {

    @Override
    public void onGetProductList(int resuleCode, List<ProductInfo> lists) {
    }

    @Override
    public void onOrderResult(int resuleCode) {
    }

    @Override
    public void onShareImage(int resuleCode, String message) {
    }

    @Override
    public void onShareLinkResule(int resultCode, String message) {
    }

    @Override
    public void inviteFriends(int resultCode, String message) {
    }

    @Override
    public void onLogin(int resultCode, AccessToken token) {
    }

    @Override
    public void onLogout(int resultCode) {
    }

    @Override
    public void onPayOrderState(int code, String productId, String orginId, int payType) {
    }

    /**
     * The one callback Elnolin2Activity overrides; any other stub-based listener ignores token
     * changes.
     */
    @Override
    public void onTokenChange(AccessToken token) {
    }

    @Override
    public void onGooglePayInit(int code, String message) {
    }

    @Override
    public void onCreateOrderId(int code, String orderId) {
    }

    @Override
    public void onGetProductList2(int resuleCode, List<ProductInfo> price) {
    }

    /**
     * Also empty, so a stub-based listener hears nothing of a failed login unless it overrides
     * this.
     */
    @Override
    public void onLoginFailed() {
    }
}
