// Stand-in for the WeChat SDK's WXAPIFactory. Its IWXAPI answers as WeChat would: a sign-in or a share
// starts the app's own <package>.wxapi.WXEntryActivity, whose handleIntent hands the handler a
// SendAuth.Resp with a fresh code or a share answer, both ERR_OK. A pay request answers unpaid: nothing
// is started and sendReq returns false.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.UUID;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInApi(context);
    }

    private static class StandInApi implements IWXAPI {
        private static final String EXTRA_TYPE = "wxapi_stand_in_type";
        private static final String EXTRA_CODE = "wxapi_stand_in_code";
        private static final int TYPE_AUTH = 1;
        private static final int TYPE_SHARE = 2;

        private final Context context;

        StandInApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            String pkg = context.getPackageName();
            Intent intent = new Intent().setClassName(pkg, pkg + ".wxapi.WXEntryActivity");
            if (req instanceof SendAuth.Req) {
                intent.putExtra(EXTRA_TYPE, TYPE_AUTH);
                intent.putExtra(EXTRA_CODE, UUID.randomUUID().toString().replace("-", ""));
            } else if (req instanceof SendMessageToWX.Req) {
                intent.putExtra(EXTRA_TYPE, TYPE_SHARE);
            } else {
                // PayReq: no payment is made and no answer comes back
                return false;
            }
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            BaseResp resp;
            int type = intent.getIntExtra(EXTRA_TYPE, 0);
            if (type == TYPE_AUTH) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra(EXTRA_CODE);
                resp = auth;
            } else if (type == TYPE_SHARE) {
                resp = new SendMessageToWX.Resp();
            } else {
                return false;
            }
            resp.errCode = BaseResp.ErrCode.ERR_OK;
            handler.onResp(resp);
            return true;
        }
    }
}
