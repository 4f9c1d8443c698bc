/*
 * Runs one carrier payment through EgamePay as a short-lived activity started by BelnoLin.CTOrder.
 * onCreate initialises EgamePay, shows a loading layout and, two seconds later, pays for the item
 * whose alias is the static myOrderID, so setMyOrderID must be called before that delay ends. Each
 * outcome sets a static flag, shows a message dialog, sets result code 100 and finishes. Because
 * the result code is the same for all three outcomes, callers tell them apart only by polling the
 * flags, which this class never clears; they are reset through the setters.
 */
package com.BelnoLin.FreeDream;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import java.util.HashMap;
import java.util.Map;

public class CTPay extends Activity {
	
	private static Context context;
	private static boolean isPaySucess = false;
	private static boolean isPayFail = false;
	private static boolean isCheakSucess = false;
	private static String myOrderID = "001";
	
	public static void setMyOrderID(String orderID) {
		myOrderID = orderID;
	}
	
	public static boolean isOrderFail() {
		return isPayFail;
	}

	public static void setOrderFail(boolean isPayFail) {
		CTPay.isPayFail = isPayFail;
	}
	
	public static boolean isOrderSucess() {
		return isPaySucess;
	}

	public static void setOrderSucess(boolean isPaySucess) {
		CTPay.isPaySucess = isPaySucess;
	}
	
	public static boolean isOrderCheakSucess() {
		return isCheakSucess;
	}

	public static void setOrderCheakSucess(boolean isOrderCheakSucess) {
		CTPay.isCheakSucess = isOrderCheakSucess;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EgamePay.init(this);
        context = this;
        setContentView(R.layout.net1798_loading);
        // The Handler is created on the main thread, so the delayed payment also starts on the
        // main thread.
        new Handler().postDelayed(new Runnable() 
        {
			@Override
			public void run() 
			{
	    		HashMap<String, String> payParams = new HashMap<String, String>();
				payParams.put("toolsAlias", myOrderID);
				payParams.put("toolsDesc", "");
				Pay(payParams);
			}
        }, 2000);
	}
    
	private void Pay(HashMap<String, String> payParams) 
    {
		final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle("支付SDK测试");
		EgamePay.pay(context, payParams, new EgamePayListener()
    	{   
            @Override
            public void paySuccess(Map<String, String> params) 
            {
            	isPaySucess = true;
            	dialog.setMessage("道具" + params.get("toolsDesc") + "支付成功");
            	dialog.show();
            	Intent intent = new Intent();
				intent.setClass(context, BelnoLin.class);
				setResult(100, intent);
				finish();
            }

            @Override
            public void payFailed(Map<String, String> params, int errorInt)
            {
            	isPayFail = true;
            	dialog.setMessage("道具" + params.get("toolsDesc") + "支付失败：错误代码：" + errorInt);
            	dialog.show();
            	Intent intent = new Intent();
				intent.setClass(context, BelnoLin.class);
				setResult(100, intent);
				finish();
            }

            @Override
            public void payCancel(Map<String, String> params) 
            {
            	// A cancelled payment counts as a failure, the same as payFailed.
            	isPayFail = true;
            	dialog.setMessage("道具" + params.get("toolsDesc") + "支付已取消");
            	dialog.show();
            	Intent intent = new Intent();
				intent.setClass(context, BelnoLin.class);
				setResult(100, intent);
				finish();
            } 
        });
    	
    }
}
