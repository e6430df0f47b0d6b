// Stand-in for the Getui push SDK (com.igexin.sdk), which can't be had here.
package com.igexin.sdk;

import android.content.Context;

/** The push client. No push service can be reached here: nothing connects and nothing is sent. */
public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Would start the push service; does nothing here, so no client id ever arrives. */
    public void initialize(Context context) {
    }

    /** Would report a message's receipt; nothing is sent, so false. */
    public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        return false;
    }
}
