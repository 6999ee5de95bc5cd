/*
 * Stand-in for the obfuscated WeChat SDK helper's payment.
 * A plain stand-in for the WeChat Pay service, which is not rebuilt, written from the app's calls
 * (PayActivity: WeChatPay.pay(activity, amount in fen, order number, description, listener)). No
 * WeChat app is reachable here, so a payment answers cancelled unless a test has set payments to succeed
 * (setTestPaid), in which case it answers paid with the order number. The answer arrives on the main
 * thread.
 */
package com.kongzue.wechatsdkhelper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class WeChatPay {
    private static boolean testPaid = false;

    /** Test hook: true makes later payments answer paid; false (the default) cancelled. */
    public static void setTestPaid(boolean paid) {
        testPaid = paid;
    }

    public static void pay(Context context, String amountFen, final String orderNo, String description,
                         final com.kongzue.wechatsdkhelper.listener.WeChatPayListener listener) {
        // amountFen and description are ignored here, whereas a real WeChat payment charges that
        // amount.
        final boolean paid = testPaid;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (paid) {
                    listener.onSuccess(orderNo);
                } else {
                    listener.onCancel();
                }
            }
        });
    }
}
