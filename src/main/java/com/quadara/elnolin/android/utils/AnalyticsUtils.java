/*
 * Reports a purchase to Adjust as a revenue event with the given order id. The event token is the
 * appsflyer key read from the SDK config.
 */
package com.quadara.elnolin.android.utils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.quadara.elnolin.android.ElnolinSdk2;

public class AnalyticsUtils {

    public static void adjustPurchase(String orderId, String currency, double amount) {
        String adjustKey = ElnolinSdk2.getInstance().getConfig().getAppsflyerKey();
        AdjustEvent event = new AdjustEvent(adjustKey);
        event.setOrderId(orderId);
        event.setRevenue(amount, currency);
        Adjust.trackEvent(event);
    }
}
