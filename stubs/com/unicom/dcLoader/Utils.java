// Stand-in for China Unicom's billing SDK (com.unicom.dcLoader), which can't be had here.
// Every payment answers failed (status 2) unless a test's own call to setPaid(true) makes it answer paid (9).
package com.unicom.dcLoader;

import android.content.Context;

public class Utils {
    private static final Utils instance = new Utils();
    private static boolean paid;

    public interface UnipayPayResultListener {
        void PayResult(String paycode, int flag, String desc);
    }

    public static Utils getInstances() {
        return instance;
    }

    public static void setPaid(boolean p) {
        paid = p;
    }

    public void initSDK(Context context, int mode) {
    }

    public void pay(Context context, String paycode, UnipayPayResultListener listener) {
        if (paid) {
            listener.PayResult(paycode, 9, "支付成功");
        } else {
            listener.PayResult(paycode, 2, "支付失败");
        }
    }
}
