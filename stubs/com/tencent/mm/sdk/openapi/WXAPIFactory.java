/*
 * Stand-in for WeChat SDK's API factory (com.tencent.mm.sdk.openapi.WXAPIFactory): no WeChat app
 * is here. The API reads WeChat's answer from an intent's extras, its error code under
 * "_wxapi_baseresp_errcode", and hands it to the handler's onResp.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {
    public static final String KEY_ERRCODE = "_wxapi_baseresp_errcode";

    /**
     * This stub ignores all three arguments, which WeChat's factory uses.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXAPI();
    }

    private static class WXAPI implements IWXAPI {
        @Override
        public boolean registerApp(String appId) {
            return appId != null;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras == null || !extras.containsKey(KEY_ERRCODE)) {
                return false;
            }
            BaseResp resp = new BaseResp();
            resp.errCode = extras.getInt(KEY_ERRCODE);
            handler.onResp(resp);
            return true;
        }
    }
}
