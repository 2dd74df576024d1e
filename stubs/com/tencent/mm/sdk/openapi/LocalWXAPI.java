// Stand-in for the WeChat SDK's IWXAPI implementation (billing). No WeChat app is involved: a
// payment request is answered "cancelled by the user" (errCode -2) through the app's own
// <package>.wxapi.WXPayEntryActivity. Only code among the tests may make it paid.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

class LocalWXAPI implements IWXAPI {
    static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
    static final String EXTRA_ERROR_CODE = "_wxapi_baseresp_errcode";
    static final String EXTRA_ERROR_STRING = "_wxapi_baseresp_errstr";
    static final int ERR_USER_CANCEL = -2;

    private final Context mContext;
    private String mAppId;

    LocalWXAPI(Context context, String appId) {
        mContext = context;
        mAppId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        mAppId = appId;
        return true;
    }

    /** A PayReq opens the app's WXPayEntryActivity with the unpaid answer; other requests are refused. */
    @Override
    public boolean sendReq(BaseReq req) {
        if (!(req instanceof PayReq)) {
            return false;
        }
        Intent intent = new Intent();
        intent.setClassName(mContext.getPackageName(), mContext.getPackageName() + ".wxapi.WXPayEntryActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_COMMAND_TYPE, req.getType());
        intent.putExtra(EXTRA_ERROR_CODE, ERR_USER_CANCEL);
        intent.putExtra(EXTRA_ERROR_STRING, "payment cancelled");
        mContext.startActivity(intent);
        return true;
    }

    /** Rebuilds the PayResp carried by an intent from sendReq and hands it to handler.onResp. */
    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || intent.getIntExtra(EXTRA_COMMAND_TYPE, 0) != ConstantsAPI.COMMAND_PAY_BY_WX) {
            return false;
        }
        PayResp resp = new PayResp();
        resp.errCode = intent.getIntExtra(EXTRA_ERROR_CODE, ERR_USER_CANCEL);
        resp.errStr = intent.getStringExtra(EXTRA_ERROR_STRING);
        handler.onResp(resp);
        return true;
    }
}
