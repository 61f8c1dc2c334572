/*
 * The calls a game's Activity makes into the SDK: init with the host Activity, then requests such
 * as login, orders and sharing, listener registration, and the four lifecycle hooks.
 */
package com.quadara.elnolin.android;

import android.app.Activity;

import com.quadara.elnolin.android.entity.ProductInfo;

import java.util.List;

/**
 * What a game's Activity calls on the SDK. ElnolinSdk2.getInstance() is the implementation.
 */
public interface IElnolinService {

    /**
     * Called first; the SDK's screens open from a host activity and log an error without one.
     */
    void init(Activity context);

    void requestLogin();

    void requestLogout();

    AccessToken getAccessToken();

    void getProductInfos();

    void createOrder(String orgineId, ProductInfo product);

    void createOrder2(String orgineId, ProductInfo info);

    void createOrder3(String orgineId, String productId);

    void createOrder(String orgineId, int coinType);

    void shareImage(String filePath);

    void shareLink(String link);

    void inviteFriends(String appLink, String imageUrl);

    /**
     * Pair each registration with unregisterListener, as Elnolin2Activity does in onDestroy.
     */
    void registerListener(IElnolinListener listener);

    void unregisterListener(IElnolinListener listener);

    /**
     * Forwarded from the host Activity's own lifecycle callbacks, as GameActivity does.
     */
    void onPause(Activity activity);

    void onResume(Activity activity);

    void onCreate(Activity activity);

    void onDestroy(Activity activity);

    INotifyChangeListener getChangeNotify();
}
