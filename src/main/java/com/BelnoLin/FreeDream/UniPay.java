/*
 * A transparent activity-style screen that runs one carrier payment through the dcLoader Utils
 * singleton and reports the outcome through static flags. onCreate initialises the SDK, shows a
 * loading layout and, two seconds later, calls order, which starts the payment for the current
 * order ID. The result callback sets a success or failure flag and closes the activity with the
 * same result code either way. Callers therefore read isOrderSucess or isOrderFail after the
 * activity returns, and must clear the flags themselves through the setters.
 */
package com.BelnoLin.FreeDream;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.unicom.dcLoader.Utils;

public class UniPay extends Activity {
    /**
     * Set to the current instance in onCreate; the pay callback uses it as the Intent's source
     * context.
     */
    private static Context context = null;
    /**
     * The class itself only ever sets these flags to true, so stale values from an earlier payment
     * persist until a caller resets them.
     */
    private static boolean isPaySucess = false;
    private static boolean isPayFail = false;
    /**
     * Nothing in this class sets or reads this flag apart from its accessors; it is there for
     * callers to use.
     */
    private static boolean isCheakSucess = false;
    /**
     * Used as the pay code when order runs; it stays "001" unless setMyOrderID is called before
     * the activity starts.
     */
    private static String myOrderID = "001";

    public static void setMyOrderID(String myOrderID) {
        UniPay.myOrderID = myOrderID;
    }

    public static boolean isOrderFail() {
        return isPayFail;
    }

    public static void setOrderFail(boolean orderFail) {
        isPayFail = orderFail;
    }

    public static boolean isOrderSucess() {
        return isPaySucess;
    }

    public static void setOrderSucess(boolean orderSucess) {
        isPaySucess = orderSucess;
    }

    public static boolean isOrderCheakSucess() {
        return isCheakSucess;
    }

    public static void setOrderCheakSucess(boolean orderCheakSucess) {
        isCheakSucess = orderCheakSucess;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK must be initialised before pay is called in order.
        Utils.getInstances().initSDK(this, 0);
        context = this;
        setContentView(R.layout.net1798_loading);
        // The handler is bound to the main thread's looper, so order runs on the UI thread two
        // seconds (2000 ms) after creation, while the loading layout is shown.
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                order();
            }
        };
        handler.postDelayed(runnable, 2000);

    }

    public void order() {
        // The listener receives an integer flag; codes 9 and 15 count as success, and 2, 3 and 6
        // as failure. Any other code leaves both flags untouched and the activity stays open.
        Utils.getInstances().pay(context, myOrderID, new Utils.UnipayPayResultListener() {
            @Override
            public void PayResult(String paycode, int flag, String desc) {
                //返回的为int类型的状态码，根据返回的状态码来判断支付情况
                if (flag == 9) {  //表示支付成功
                    isPaySucess = true;
                    Intent intent = new Intent();
                    intent.setClass(UniPay.context, BelnoLin.class);
                    // Result code 200 is returned for both success and failure, so the caller must
                    // tell them apart through the static flags.
                    UniPay.this.setResult(200, intent);
                    UniPay.this.finish();
                }
                // This if is separate from the one above, so flag 9 is also tested here; because 9
                // matches none of these branches, it finishes only once.
                if (flag == 15) {  //表示支付成功
                    isPaySucess = true;
                    Intent intent = new Intent();
                    intent.setClass(UniPay.context, BelnoLin.class);
                    UniPay.this.setResult(200, intent);
                    UniPay.this.finish();
                } else if (flag == 2) {
                    isPayFail = true;
                    Intent intent = new Intent();
                    intent.setClass(UniPay.context, BelnoLin.class);
                    UniPay.this.setResult(200, intent);
                    UniPay.this.finish();
                } else if (flag == 3) {
                    isPayFail = true;
                    Intent intent = new Intent();
                    intent.setClass(UniPay.context, BelnoLin.class);
                    UniPay.this.setResult(200, intent);
                    UniPay.this.finish();
                } else if (flag == 6) {
                    isPayFail = true;
                    Intent intent = new Intent();
                    intent.setClass(UniPay.context, BelnoLin.class);
                    UniPay.this.setResult(200, intent);
                    UniPay.this.finish();
                }
            }
        });
    }
}
