/*
 * Stand-in for the LanreVan payment SDK's result callback (not served by any registry).
 */
package com.lanrevan.pay;

public interface IPayCallback {
    void onFinished(BlueMessage message);

    String onPrepared();
}
