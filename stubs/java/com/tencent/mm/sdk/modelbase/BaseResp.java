// Stand-in for the WeChat SDK's BaseResp: the answer handed to IWXAPIEventHandler.onResp.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public int errCode;

    // 1 for a sign-in (SendAuth), 2 for a share (SendMessageToWX)
    public abstract int getType();

    public interface ErrCode {
        int ERR_OK = 0;
    }
}
