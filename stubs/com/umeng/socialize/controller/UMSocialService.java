/*
 * Stand-in for Umeng's share service (com.umeng.socialize.controller.UMSocialService): no share
 * server or other app is reached. setShareMedia keeps the content for its platform; openShare shows
 * a share board that lists the configured platforms; picking one calls the registered listeners'
 * onStart, hands that platform's content to its registered handler, then calls onComplete with the
 * platform: 200 when a handler took the content, 40000 when none was registered for it.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UMSocialService {
    public static final int OK = 200;
    public static final int NO_HANDLER = 40000;

    private final SocializeEntity mEntity;
    private final SocializeConfig mConfig = new SocializeConfig();
    private final Map<SHARE_MEDIA, BaseShareContent> mMedia = new EnumMap<SHARE_MEDIA, BaseShareContent>(SHARE_MEDIA.class);
    private final Set<SnsPostListener> mListeners = new LinkedHashSet<SnsPostListener>();

    UMSocialService(String descriptor) {
        mEntity = new SocializeEntity(descriptor);
    }

    public SocializeConfig getConfig() {
        return mConfig;
    }

    public void setShareMedia(BaseShareContent content) {
        mMedia.put(content.getTargetPlatform(), content);
    }

    public void registerListener(SnsPostListener listener) {
        mListeners.add(listener);
    }

    /** Shows the share board; the flag is not used here. */
    public void openShare(final Activity activity, boolean directShare) {
        final List<SHARE_MEDIA> platforms = mConfig.getPlatforms();
        String[] labels = new String[platforms.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = platforms.get(i).getLabel();
        }
        new AlertDialog.Builder(activity)
                .setTitle("分享到")
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        share(platforms.get(which));
                    }
                })
                .show();
    }

    private void share(SHARE_MEDIA platform) {
        for (SnsPostListener listener : mListeners) {
            listener.onStart();
        }
        UMSsoHandler handler = mConfig.getSsoHandler(platform);
        int stCode = NO_HANDLER;
        if (handler != null) {
            handler.share(mMedia.get(platform));
            stCode = OK;
        }
        for (SnsPostListener listener : mListeners) {
            listener.onComplete(platform, stCode, mEntity);
        }
    }
}
