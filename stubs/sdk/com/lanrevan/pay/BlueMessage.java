/*
 * Stand-in for the LanreVan payment SDK's result message (not served by any registry): 200 paid,
 * 201 waiting for an offline payment, 603 cancelled or not paid.
 */
package com.lanrevan.pay;

public class BlueMessage {
    private final int code;
    private final String desc;
    private final String price;
    private final String offlinePaymentCode;

    public BlueMessage(int code, String desc, String price, String offlinePaymentCode) {
        this.code = code;
        this.desc = desc;
        this.price = price;
        this.offlinePaymentCode = offlinePaymentCode;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getPrice() {
        return price;
    }

    public String getOfflinePaymentCode() {
        return offlinePaymentCode;
    }
}
