/*
 * Receives the callback intent WeChat sends after a request: onCreate hands that intent to the
 * WeChat API, which calls onReq or onResp on this activity. Both paths finish the activity at
 * once, so it never shows anything.
 */
package com.orange.flower.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.orange.flower.util.Util;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat answers a sign-in request here; the answer is left in Util.baseResp for WechatActivity.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are not acted on; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Util.baseResp = resp;
        finish();
    }
}
