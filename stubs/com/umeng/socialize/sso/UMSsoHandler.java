/*
 * Stand-in for Umeng's platform handlers (com.umeng.socialize.sso.UMSsoHandler): no other app or
 * server is reached; a handler takes its platform's share content and records it in the Android log
 * under the tag "UMSocialService".
 */
package com.umeng.socialize.sso;

import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.BaseShareContent;

public abstract class UMSsoHandler {
    public abstract SHARE_MEDIA getPlatform();

    public void addToSocialSDK() {
        SocializeConfig.register(this);
    }

    public void share(BaseShareContent content) {
        Log.i("UMSocialService", "share " + getPlatform() + ": " + content);
    }
}
