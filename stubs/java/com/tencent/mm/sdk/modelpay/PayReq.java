// Stand-in for the WeChat SDK's PayReq: a pay request, filled from the server's prepay reply.
// The stand-in IWXAPI answers it unpaid (see WXAPIFactory).
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
