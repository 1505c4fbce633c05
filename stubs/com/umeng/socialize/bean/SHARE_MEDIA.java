/*
 * Stand-in for Umeng's share platforms (com.umeng.socialize.bean.SHARE_MEDIA): the platforms that
 * this game's handlers register, each with the name its share board shows.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN("微信"), WEIXIN_CIRCLE("微信朋友圈"), SINA("新浪微博"), TENCENT("腾讯微博"), QQ("QQ"), QZONE("QQ空间");

    private final String mLabel;

    SHARE_MEDIA(String label) {
        mLabel = label;
    }

    public String getLabel() {
        return mLabel;
    }
}
