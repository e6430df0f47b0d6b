// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which can't be had here.
package com.tencent.mm.sdk.modelbase;

/** A request to WeChat. */
public abstract class BaseReq {
}
