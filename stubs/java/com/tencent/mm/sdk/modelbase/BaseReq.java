// Stand-in for the WeChat SDK (sign-in service), not the real SDK.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public abstract int getType();
}
