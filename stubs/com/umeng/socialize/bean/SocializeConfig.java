// Stand-in for the Umeng social SDK (com.umeng.socialize), which can't be had here.
package com.umeng.socialize.bean;

import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Share configuration: the platforms of the share board and the registered share listeners.
 * One configuration is shared by every service, as the SDK's global configuration is.
 */
public class SocializeConfig {

    private static final SocializeConfig GLOBAL = new SocializeConfig();

    private final List<SHARE_MEDIA> platforms = new CopyOnWriteArrayList<SHARE_MEDIA>();
    private final List<SnsPostListener> listeners = new CopyOnWriteArrayList<SnsPostListener>();

    public static SocializeConfig getSocializeConfig() {
        return GLOBAL;
    }

    /** Sets the share board's platforms, in order. */
    public void setPlatforms(SHARE_MEDIA... medias) {
        platforms.clear();
        if (medias != null) {
            platforms.addAll(Arrays.asList(medias));
        }
    }

    /** The share board's platforms, in the order set. */
    public List<SHARE_MEDIA> getPlatforms() {
        return new ArrayList<SHARE_MEDIA>(platforms);
    }

    /** Adds a share listener (UMSocialService.registerListener lands here). */
    public void registerListener(SnsPostListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /** The registered share listeners, in registration order. */
    public List<SnsPostListener> getListeners() {
        return new ArrayList<SnsPostListener>(listeners);
    }

    /** Removes every registered listener. */
    public void cleanListeners() {
        listeners.clear();
    }

    /** No single-sign-on handler exists here (no platform app can be reached), so always null. */
    public UMSsoHandler getSsoHandler(int requestCode) {
        return null;
    }
}
