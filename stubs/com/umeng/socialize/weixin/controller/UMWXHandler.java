/*
 * Stand-in for Umeng's WeChat handler (com.umeng.socialize.weixin.controller.UMWXHandler): for a
 * chat, or for Moments once setToCircle(true) is called.
 */
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
    private boolean mToCircle;

    /**
     * Both ids are ignored; Umeng's handler registers them with WeChat.
     */
    public UMWXHandler(Context context, String appId, String appSecret) {
    }

    public void setToCircle(boolean toCircle) {
        mToCircle = toCircle;
    }

    /** No image is compressed here, so there is no toast to show. */
    public void showCompressToast(boolean show) {
    }

    @Override
    public SHARE_MEDIA getPlatform() {
        return mToCircle ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN;
    }
}
