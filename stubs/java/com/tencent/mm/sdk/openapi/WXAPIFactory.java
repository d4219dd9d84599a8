// Stand-in for the WeChat SDK (sign-in service), not the real SDK: a sign-in request is answered
// at once with a made-up code, delivered to the app's .wxapi.WXEntryActivity as WeChat would.
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {

    private static int codeCount;

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {

            public boolean registerApp(String appId) {
                return true;
            }

            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            public boolean sendReq(BaseReq req) {
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.code = "code-" + (++codeCount);
                // Any request other than SendAuth.Req fails here with a ClassCastException,
                // whereas the real SDK's sendReq also takes other request kinds, such as sharing
                // messages.
                resp.state = ((SendAuth.Req) req).state;
                Bundle bundle = new Bundle();
                resp.toBundle(bundle);
                String pkg = context.getPackageName();
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(pkg, pkg + ".wxapi.WXEntryActivity"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtras(bundle);
                context.startActivity(intent);
                return true;
            }

            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                Bundle bundle = intent.getExtras();
                if (bundle == null || bundle.getInt("_wxapi_command_type") != SendAuth.TYPE) {
                    return false;
                }
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.fromBundle(bundle);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
