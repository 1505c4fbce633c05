/*
 * Stand-in for the common part of Umeng's share contents: what one platform's share carries.
 */
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public abstract class BaseShareContent {
    private String mTitle;
    private String mContent;
    private String mTargetUrl;
    private UMImage mImage;

    public abstract SHARE_MEDIA getTargetPlatform();

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setShareContent(String content) {
        mContent = content;
    }

    public void setTargetUrl(String url) {
        mTargetUrl = url;
    }

    public void setShareImage(UMImage image) {
        mImage = image;
    }

    public void setShareMedia(UMImage image) {
        mImage = image;
    }

    @Override
    public String toString() {
        return getTargetPlatform() + " title=" + mTitle + " content=" + mContent + " url=" + mTargetUrl
                + " image=" + mImage;
    }
}
