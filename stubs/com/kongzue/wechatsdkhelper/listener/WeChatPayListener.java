/*
 * Stand-in for the obfuscated WeChat SDK helper's pay listener.
 * A plain stand-in for the WeChat service, which is not rebuilt, written from the app's calls
 * (PayActivity implements the three methods).
 */
package com.kongzue.wechatsdkhelper.listener;

public interface WeChatPayListener {
    /** Paid; orderId is the order number that was paid. */
    void onSuccess(String orderId);

    /** The user cancelled the payment. */
    void onCancel();

    /** The payment failed with this error code. */
    void onError(int errorCode);
}
