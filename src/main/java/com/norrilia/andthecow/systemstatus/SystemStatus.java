/*
 * Adds the translucent status bar flag to an activity's window; on older devices the call does
 * nothing, so callers need no version check.
 */
package com.norrilia.andthecow.systemstatus;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * 状态栏工具
 */
public class SystemStatus {

	/**
	 * 透明状态栏,KITKAT(4.4)以上才有
	 */
	public static void setTranslucentStatus(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}
}
