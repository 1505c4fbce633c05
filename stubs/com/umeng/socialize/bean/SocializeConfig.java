/*
 * Stand-in for Umeng's share configuration (com.umeng.socialize.bean.SocializeConfig): the
 * platforms that the share board lists, and the handlers registered for each platform, whether set
 * here or added with UMSsoHandler.addToSocialSDK.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class SocializeConfig {
    private static final Map<SHARE_MEDIA, UMSsoHandler> sHandlers = new EnumMap<SHARE_MEDIA, UMSsoHandler>(SHARE_MEDIA.class);
    private List<SHARE_MEDIA> mPlatforms = Arrays.<SHARE_MEDIA>asList();

    public static void register(UMSsoHandler handler) {
        sHandlers.put(handler.getPlatform(), handler);
    }

    public void setSsoHandler(UMSsoHandler handler) {
        register(handler);
    }

    public UMSsoHandler getSsoHandler(SHARE_MEDIA platform) {
        return sHandlers.get(platform);
    }

    public void setPlatforms(SHARE_MEDIA... platforms) {
        mPlatforms = Arrays.asList(platforms);
    }

    public List<SHARE_MEDIA> getPlatforms() {
        return mPlatforms;
    }
}
