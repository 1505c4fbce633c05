/*
 * Stand-in for Umeng's Tencent Weibo handler (com.umeng.socialize.sso.TencentWBSsoHandler).
 */
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class TencentWBSsoHandler extends UMSsoHandler {
    @Override
    public SHARE_MEDIA getPlatform() {
        return SHARE_MEDIA.TENCENT;
    }
}
