// Stand-in for China Mobile's billing SDK (mm.purchasesdk), which can't be had here.
package mm.purchasesdk;

import java.util.HashMap;

public interface OnPurchaseListener {
    void onAfterApply();

    void onAfterDownload();

    void onBeforeApply();

    void onBeforeDownload();

    void onInitFinish(int statusCode);

    void onBillingFinish(int statusCode, HashMap hashmap);

    void onQueryFinish(int statusCode, HashMap hashmap);

    void onUnsubscribeFinish(int statusCode);
}
