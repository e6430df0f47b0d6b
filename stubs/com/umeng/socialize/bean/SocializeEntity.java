// Stand-in for the Umeng social SDK (com.umeng.socialize), which can't be had here.
package com.umeng.socialize.bean;

/** The share entity handed to SnsPostListener.onComplete; it carries nothing the app reads. */
public class SocializeEntity {
}
