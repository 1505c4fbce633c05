/*
 * Stand-in for Umeng's Sina Weibo handler (com.umeng.socialize.sso.SinaSsoHandler).
 */
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SinaSsoHandler extends UMSsoHandler {
    @Override
    public SHARE_MEDIA getPlatform() {
        return SHARE_MEDIA.SINA;
    }
}
