/*
 * Receives the Purchase library's callbacks for BelnoLin's billing flow and turns them into three
 * static flags that game code polls and resets: order success, order failure and query success.
 * The constructor clears all three, and BelnoLin builds one instance in onCreate and passes it to
 * both init and order. Each finishing callback builds a readable result string from the status
 * code and the returned map, prints it, and closes the activity's progress dialog. The download
 * and apply hooks do nothing.
 */
package com.BelnoLin.FreeDream;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class IAPListener implements OnPurchaseListener {
	private final String TAG = "IAPListener";
	private IAPHandler iapHandler;
	private BelnoLin context;
	private static boolean isPaySucess = false;
	private static boolean isPayFail = false;
	private static boolean isCheakSucess = false;
	
	public static boolean isOrderFail() {
		return isPayFail;
	}

	public static void setOrderFail(boolean isPayFail) {
		IAPListener.isPayFail = isPayFail;
	}
	
	public static boolean isOrderSucess() {
		return isPaySucess;
	}

	public static void setOrderSucess(boolean isPaySucess) {
		IAPListener.isPaySucess = isPaySucess;
	}
	
	public static boolean isOrderCheakSucess() {
		return isCheakSucess;
	}

	public static void setOrderCheakSucess(boolean isOrderCheakSucess) {
		IAPListener.isCheakSucess = isOrderCheakSucess;
	}

	public IAPListener(Context context, IAPHandler iapHandler) {
		// The cast requires a BelnoLin; any other Context throws ClassCastException.
		this.context = (BelnoLin) context;
		this.iapHandler = iapHandler;
		isPaySucess = false;
		isPayFail = false;
		isCheakSucess = false;
	}

	@Override
	public void onAfterApply() {
	}

	@Override
	public void onAfterDownload() {
	}

	@Override
	public void onBeforeApply() {
	}

	@Override
	public void onBeforeDownload() {
	}

	@Override
	public void onInitFinish(int statusCode) {
		Log.d(TAG, "Init finish, status code = " + statusCode);
	}

	@Override
	public void onBillingFinish(int statusCode, HashMap hashmap) {
		Log.d(TAG, "billing finish, status code = " + statusCode);
		String result = "订购结果：订购成功";
		iapHandler.obtainMessage(10001);
		// 102、104 为订购成功的状态码
		if (statusCode == 102 || statusCode == 104) {
			// With a success code but a null map, neither flag is set.
			if (hashmap != null) {
				String leftday = (String) hashmap.get("LeftDay");
				if (leftday != null && leftday.trim().length() != 0) {
					result += ",剩余时间 ： " + leftday;
				}
				String orderID = (String) hashmap.get("OrderId");
				if (orderID != null && orderID.trim().length() != 0) {
					result += ",OrderID ： " + orderID;
				}
				String paycode = (String) hashmap.get("Paycode");
				if (paycode != null && paycode.trim().length() != 0) {
					result += ",Paycode:" + paycode;
				}
				String tradeID = (String) hashmap.get("TradeID");
				if (tradeID != null && tradeID.trim().length() != 0) {
					result += ",tradeID:" + tradeID;
				}
				String ordertype = (String) hashmap.get("OrderType");
				if (ordertype != null && ordertype.trim().length() != 0) {
					result += ",ORDERTYPE:" + ordertype;
				}
				isPaySucess = true;
			}
		} else {
			// Any other status is treated as failure, and the text comes from Purchase.getReason.
			result = "订购结果：" + Purchase.getReason(statusCode);
			isPayFail = true;
		}
		context.dismissProgressDialog();
		System.out.println(result);
	}

	@Override
	public void onQueryFinish(int statusCode, HashMap hashmap) {
		Log.d(TAG, "license finish, status code = " + statusCode);
		iapHandler.obtainMessage(10002);
		String result = "查询成功,该商品已购买";
		// 101 为查询成功的状态码
		if (statusCode == 101) {
			String leftday = (String) hashmap.get("LeftDay");
			if (leftday != null && leftday.trim().length() != 0) {
				result += ",剩余时间 ： " + leftday;
			}
			String orderID = (String) hashmap.get("OrderId");
			if (orderID != null && orderID.trim().length() != 0) {
				result += ",OrderID ： " + orderID;
			}
			String paycode = (String) hashmap.get("Paycode");
			if (paycode != null && paycode.trim().length() != 0) {
				result += ",Paycode:" + paycode;
			}
			// Marks that the queried item is already bought.
			isCheakSucess = true;
		} else {
			result = "查询结果：" + Purchase.getReason(statusCode);
		}
		System.out.println(result);
		context.dismissProgressDialog();
	}

	@Override
	public void onUnsubscribeFinish(int statusCode) {
		// Unsubscribing only reports the reason text and sets no flag.
		String result = "退订结果：" + Purchase.getReason(statusCode);
        System.out.println(result);
        context.dismissProgressDialog();
	}

}
