/*
 * Stand-in for the LanreVan payment SDK's init callback (the SDK is not served by any registry).
 * loginResult is "200" when the client logged in to the payment service.
 */
package com.lanrevan.interfaceClass;

public interface BlueInitCallback {
    void initComplete(String loginResult, String resultDesc);
}
