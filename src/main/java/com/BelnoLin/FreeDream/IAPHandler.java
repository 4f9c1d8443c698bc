/*
 * A Handler bound to the given activity's main looper, so its messages run on the UI thread.
 */
package com.BelnoLin.FreeDream;

import android.app.Activity;
import android.os.Handler;

// 中国移动支付的消息处理，IAPListener 从这里取消息
public class IAPHandler extends Handler {

	public IAPHandler(Activity context) {
		super(context.getMainLooper());
	}
}
