/*
 * Handles WeChat's answer to a pay request. onCreate builds the API object with the app id, and
 * every delivered intent, the first or a later one, goes through handleIntent, which calls back
 * into onResp. Only pay responses are posted on the default EventBus, as a WECHAT PayResult that
 * counts as paid when errCode is 0, and the screen then finishes.
 */
package com.dalvano.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalvano.R;
import com.dalvano.model.UserOrder;
import com.dalvano.pay.PayResult;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

/**
 * Receives WeChat's answer to a pay request and posts it as a PayResult with method WECHAT
 * (errCode 0 is paid), then closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, getString(R.string.wx_app_id));
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest delivery. The api built in onCreate is
        // reused for it.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Any other response type is ignored, and the activity stays open.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            EventBus.getDefault().post(new PayResult(UserOrder.WECHAT, resp.errCode == 0));
            finish();
        }
    }
}
