/*
 * The callbacks a game implements to hear the SDK's results. IElnolinListenerStub gives empty
 * versions of all of them.
 */
package com.quadara.elnolin.android;

import com.quadara.elnolin.android.entity.ProductInfo;

import java.util.List;

/**
 * The results the SDK reports to the game. A code of 0 is success; any other code is one of
 * ElnolinEventCode's.
 */
public interface IElnolinListener {

    void onGetProductList(int resuleCode, List<ProductInfo> lists);

    void onOrderResult(int resuleCode);

    void onShareImage(int resuleCode, String message);

    void onShareLinkResule(int resultCode, String message);

    void inviteFriends(int resultCode, String message);

    void onLogin(int resultCode, AccessToken token);

    void onLogout(int resultCode);

    void onPayOrderState(int code, String productId, String orginId, int payType);

    /**
     * May be called with null; the listeners shown here all check for it before reading the token.
     */
    void onTokenChange(AccessToken token);

    void onGooglePayInit(int code, String message);

    void onCreateOrderId(int code, String orderId);

    void onGetProductList2(int resuleCode, List<ProductInfo> price);

    /**
     * Follows a login started on Elnolin2Activity that ends with the screen closed and no token.
     */
    void onLoginFailed();
}
