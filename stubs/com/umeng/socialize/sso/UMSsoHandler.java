// Stand-in for the Umeng social SDK (com.umeng.socialize), which can't be had here.
package com.umeng.socialize.sso;

import android.content.Intent;

/** A platform's single-sign-on handler; none is ever registered here. */
public abstract class UMSsoHandler {

    /** Passes an activity result back to the sign-on flow. */
    public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
