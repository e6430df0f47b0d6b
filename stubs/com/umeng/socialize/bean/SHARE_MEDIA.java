// Stand-in for the Umeng social SDK (com.umeng.socialize), which can't be had here.
package com.umeng.socialize.bean;

/** The share platforms the app names. */
public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    SINA
}
