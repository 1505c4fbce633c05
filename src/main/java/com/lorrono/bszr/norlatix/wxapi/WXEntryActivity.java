/*
 * Receives WeChat SDK callbacks. The intent that launches or reuses this activity is handed to
 * ChannelSDKHelper.sWXApi, which dispatches to onReq or onResp here, and onResp turns the error
 * code into a toast.
 */
package com.lorrono.bszr.norlatix.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.lorrono.bszr.norlatix.ChannelSDKHelper;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import game.helper.gameLog;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gameLog.d("game", "WX Login WXEntryActivity onCreate~~~" );
        ChannelSDKHelper.sWXApi.handleIntent(getIntent(), this);
    }    

	/**
	 * A reused instance gets later intents here, so both entry points pass the intent to the SDK;
	 * sWXApi must already be set by ChannelSDKHelper.
	 */
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		gameLog.d("ChannelSDK", "WX Login WXEntryActivity onNewIntent");
		ChannelSDKHelper.sWXApi.handleIntent(intent,this);
		
	}
	@Override
	public void onReq(BaseReq req) {
		gameLog.d("ChannelSDK", "WX Login WXEntryActivity onReq");
	}

	@Override
	public void onResp(BaseResp resp) {
		gameLog.d("ChannelSDK", "WX Login WXEntryActivity OnResp");
		String result = "";
		// Codes 0, -2 and -4 each select their own toast text; any other code falls to the default
		// text.
		switch (resp.errCode) {
		case 0 :
			result = "发送成功";
			break;
		case -2:
			result = "发送取消";
			break;
		case -4:
			result = "用户拒绝授权";
			break;
		default:
			result = "未知错误";
			break;
		}
		Toast.makeText(this,result,Toast.LENGTH_LONG).show();
	}

}
