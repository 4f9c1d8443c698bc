// Stand-in for China Mobile's billing SDK (mm.purchasesdk), which can't be had here.
// Every order answers unpaid (status 401) unless a test's own call to setPaid(true) makes it answer paid (102).
package mm.purchasesdk;

import android.content.Context;

import java.util.HashMap;

public class Purchase {
    private static final Purchase instance = new Purchase();
    private static boolean paid;
    private static int orders;

    public static Purchase getInstance() {
        return instance;
    }

    public static void setPaid(boolean p) {
        paid = p;
    }

    public static String getReason(int statusCode) {
        return "未完成订购(" + statusCode + ")";
    }

    public void setAppInfo(String appId, String appKey) {
    }

    public void init(Context context, OnPurchaseListener listener) {
        listener.onInitFinish(100);
    }

    public void order(Context context, String paycode, OnPurchaseListener listener) {
        if (!paid) {
            listener.onBillingFinish(401, null);
            return;
        }
        HashMap<String, String> result = new HashMap<String, String>();
        result.put("OrderId", "cm" + ++orders);
        result.put("Paycode", paycode);
        listener.onBillingFinish(102, result);
    }
}
