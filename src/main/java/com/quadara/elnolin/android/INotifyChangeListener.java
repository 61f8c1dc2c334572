/*
 * The channel through which requests and screens report back, one notify method per kind of
 * result.
 */
package com.quadara.elnolin.android;

import com.quadara.elnolin.android.entity.ApplicationConfig;
import com.quadara.elnolin.android.entity.ProductInfo;

import java.util.List;

/**
 * How the SDK's requests and screens hand their results back to ElnolinSdk2, which keeps the
 * state and tells the game's listeners.
 */
public interface INotifyChangeListener {

    void notifyConfig(ApplicationConfig config);

    void notifyProducts(List<ProductInfo> productList);

    void notifyShareImage(int code, String error);

    void notifyShareLink(int code, String error);

    void notifyInviteFriends(int code, String error);

    void notifyPay(int code, String productID, String orginId, int payType);

    void notifyAccessTokenChange(AccessToken token);

    void notifyLogin(int code, AccessToken token);

    void notifyGooglePayInit(int code, String product, String productIDs);

    void notifyCreateOrder(int code, String orderID);

    /**
     * Sent by Elnolin2Activity's onDestroy when a login started there left no token.
     */
    void notifyLoginFailed();
}
