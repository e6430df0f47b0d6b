// Stand-in for the Umeng social SDK (com.umeng.socialize), which can't be had here.
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

/** Holder of the SDK's listener types. */
public class SocializeListeners {

    /** Told when a share starts and when it ends; eCode 200 means shared. */
    public interface SnsPostListener {
        void onStart();

        void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity);
    }
}
