// Stand-in for the Umeng social SDK (com.umeng.socialize), which can't be had here.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;

import java.util.List;

/**
 * The share service. Sharing services can't be had here, so a share completes at once: every
 * registered listener (and the listener passed in, if any) gets onStart(), then
 * onComplete(platform, 200, entity), on the calling thread.
 */
public class UMSocialService {

    private static final int SHARED = 200;

    private final SocializeEntity entity = new SocializeEntity();

    UMSocialService() {
    }

    public SocializeConfig getConfig() {
        return SocializeConfig.getSocializeConfig();
    }

    public void registerListener(SnsPostListener listener) {
        getConfig().registerListener(listener);
    }

    /** Sets the text to share; no share leaves this machine, so it is not kept. */
    public void setShareContent(String content) {
    }

    /**
     * Opens the share board; the share goes at once to the first configured platform. With no
     * platform configured, nothing is shared and no listener is called.
     */
    public void openShare(Activity activity, boolean forceLogin) {
        List<SHARE_MEDIA> platforms = getConfig().getPlatforms();
        if (platforms.isEmpty()) {
            return;
        }
        complete(platforms.get(0), null);
    }

    /** Shares straight to the given platform. */
    public void directShare(Context context, SHARE_MEDIA platform, SnsPostListener listener) {
        complete(platform, listener);
    }

    private void complete(SHARE_MEDIA platform, SnsPostListener extra) {
        List<SnsPostListener> targets = getConfig().getListeners();
        if (extra != null) {
            targets.add(extra);
        }
        for (SnsPostListener l : targets) {
            l.onStart();
        }
        for (SnsPostListener l : targets) {
            l.onComplete(platform, SHARED, entity);
        }
    }
}
