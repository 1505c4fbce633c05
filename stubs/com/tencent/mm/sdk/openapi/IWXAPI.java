/*
 * Stand-in for WeChat SDK's API (com.tencent.mm.sdk.openapi.IWXAPI).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
    boolean registerApp(String appId);

    /** Hands WeChat's answer in the intent to handler; false when the intent carries none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
