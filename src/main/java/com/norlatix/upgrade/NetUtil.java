/*
 * Reports whether the device's active network connection is wifi, so callers can choose what to do
 * by connection type.
 */
package com.norlatix.upgrade;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {
	/** Whether the active network is wifi. */
	@SuppressWarnings("deprecation")
	public static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives false.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
