package com.lorrono.bszr.norlatix;

import android.app.Activity;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import game.helper.gameLog;

/**
 * The channel's SDKs. WeChat's API is made here, and WXEntryActivity hands WeChat's answers to it.
 */
public class ChannelSDKHelper {
	/** The same WeChat app id that GameAnalysisHelper.AddWXPlatform shares with. */
	private static final String WX_APP_ID = "YOUR_WX_APP_ID";

	public static IWXAPI sWXApi = null;

	public static void Init(Activity activity) {
		// true makes the SDK check WeChat's signature.
		sWXApi = WXAPIFactory.createWXAPI(activity, WX_APP_ID, true);
		// A failed registerApp is only logged: Init goes on and sWXApi stays set.
		boolean registered = sWXApi.registerApp(WX_APP_ID);
		gameLog.d("ChannelSDK", "WX registerApp " + registered);
	}
}
