// Stand-in for the WeChat SDK's IWXAPI implementation (billing). No WeChat app is involved: a
// payment request is answered "cancelled by the user" (errCode -2) through the app's own
// <package>.wxapi.WXPayEntryActivity. Only code among the tests may make it paid.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayResp;

class LocalWXAPI implements IWXAPI {
    static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
    static final int ERR_USER_CANCEL = -2;

    private final Context mContext;

    LocalWXAPI(Context context) {
        mContext = context;
    }

    @Override
    public boolean registerApp(String appId) {
        return true;
    }

    /** The pay request opens the app's WXPayEntryActivity with the unpaid answer. */
    @Override
    public boolean sendReq(BaseReq req) {
        Intent intent = new Intent();
        intent.setClassName(mContext.getPackageName(), mContext.getPackageName() + ".wxapi.WXPayEntryActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_COMMAND_TYPE, ConstantsAPI.COMMAND_PAY_BY_WX);
        mContext.startActivity(intent);
        return true;
    }

    /** Answers an intent from sendReq with an unpaid PayResp, handed to handler.onResp. */
    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || intent.getIntExtra(EXTRA_COMMAND_TYPE, 0) != ConstantsAPI.COMMAND_PAY_BY_WX) {
            return false;
        }
        PayResp resp = new PayResp();
        resp.errCode = ERR_USER_CANCEL;
        handler.onResp(resp);
        return true;
    }
}
