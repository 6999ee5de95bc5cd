/*
 * Stand-in for the obfuscated WeChat SDK helper's pay listener (com.kongzue.wechatsdkhelper.a.b_2).
 * A plain stand-in for the WeChat service, which is not rebuilt, written from the app's calls
 * (PayActivity implements the three methods).
 */
package com.kongzue.wechatsdkhelper.a;

public interface b_2 {
    /** Paid; orderId is the order number that was paid. */
    void a(String orderId);

    /** The user cancelled the payment. */
    void a();

    /** The payment failed with this error code. */
    void a(int errorCode);
}
