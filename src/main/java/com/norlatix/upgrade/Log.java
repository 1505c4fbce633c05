package com.norlatix.upgrade;

import android.content.Context;

/** PatchSDK's log. The tag is the app's package, or "PatchSDK" before PatchSDK.Init has a Context. */
public class Log {
	/**
	 * Takes null before PatchSDK.Init has a Context; both log methods rely on it.
	 */
	private static String tag(Context context) {
		return context == null ? "PatchSDK" : context.getPackageName();
	}

	public static void LogD(Context context, String msg) {
		android.util.Log.d(tag(context), msg);
	}

	public static void LogE(Context context, String msg) {
		android.util.Log.e(tag(context), msg);
	}
}
