// Stand-in for China Telecom's billing SDK (cn.egame.terminal.paysdk), which can't be had here.
// Every payment fails (code -1) unless a test's own call to setPaid(true) makes it succeed.
package cn.egame.terminal.paysdk;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public class EgamePay {
    private static boolean paid;

    public static void setPaid(boolean p) {
        paid = p;
    }

    public static void init(Activity activity) {
    }

    public static void pay(Context context, Map<String, String> params, EgamePayListener listener) {
        if (paid) {
            listener.paySuccess(params);
        } else {
            listener.payFailed(params, -1);
        }
    }
}
