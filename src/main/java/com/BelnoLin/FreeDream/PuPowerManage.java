/*
 * Holds a PowerManager and a screen-bright wake lock for the game; setPowerManager, called from
 * BelnoLin.onCreate, must run before setWakeLock or enterForeground, and enterBackground releases
 * the lock and clears it.
 */
package com.BelnoLin.FreeDream;

import android.os.PowerManager;

public class PuPowerManage {
	static PowerManager pm;
	static PowerManager.WakeLock mWakeLock;
	
	public static void setPowerManager(PowerManager x)
	{
		pm = x;
	}
	
	public static void setWakeLock() {
		// 电源管理
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
				"XYTEST");
		mWakeLock.acquire();
	}

	public static void enterBackground() {
		mWakeLock.release();
		mWakeLock = null;
	}

	public static void enterForeground() {
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
				"XYTEST");
		mWakeLock.acquire();
	}
}
