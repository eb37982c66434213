/*
 * Stand-in for the WeChat open SDK's API object, playing the WeChat app as well: it is installed
 * when the package com.tencent.mm is; a share it is sent counts as sent and is kept (sent()); a
 * sign-in request is granted at once with a code made from the request, and the answer goes to
 * the app's <package>.wxapi.WXEntryActivity in an intent, which hands it to handleIntent as WeChat
 * would. With no such activity in the app the answer has nowhere to go.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.ArrayList;
import java.util.List;

public class StandInWXAPI implements IWXAPI {
    static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String EXTRA_TYPE = "standin_wx_resp_type";
    private static final String EXTRA_ERR_CODE = "standin_wx_resp_err_code";
    private static final String EXTRA_TRANSACTION = "standin_wx_resp_transaction";
    private static final String EXTRA_CODE = "standin_wx_resp_code";
    private static final String EXTRA_STATE = "standin_wx_resp_state";

    private static final List<BaseReq> SENT = new ArrayList<>();

    private final Context context;
    private String appId;

    StandInWXAPI(Context context, String appId) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.appId = appId;
    }

    /**
     * The requests WeChat has accepted so far, oldest first.
     */
    public static List<BaseReq> sent() {
        synchronized (SENT) {
            return new ArrayList<>(SENT);
        }
    }

    @Override
    public boolean registerApp(String appId) {
        if (TextUtils.isEmpty(appId)) {
            return false;
        }
        this.appId = appId;
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        try {
            return context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (req == null || !isWXAppInstalled()) {
            return false;
        }
        if (req.transaction == null) {
            req.transaction = String.valueOf(System.currentTimeMillis());
        }
        synchronized (SENT) {
            SENT.add(req);
        }
        if (req instanceof SendAuth.Req) {
            SendAuth.Req authReq = (SendAuth.Req) req;
            Intent answer = new Intent()
                    .setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(EXTRA_TYPE, req.getType())
                    .putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK)
                    .putExtra(EXTRA_TRANSACTION, req.transaction)
                    .putExtra(EXTRA_CODE, appId + "-" + authReq.scope + "-" + authReq.state + "-" + req.transaction)
                    .putExtra(EXTRA_STATE, authReq.state);
            if (context.getPackageManager().resolveActivity(answer, 0) != null) {
                context.startActivity(answer);
            }
        }
        return true;
    }

    /**
     * Hands the answer an intent from WeChat carries to the handler; false for any other intent.
     */
    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || handler == null || intent.getIntExtra(EXTRA_TYPE, 0) != SendAuth.TYPE) {
            return false;
        }
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
        resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
        resp.code = intent.getStringExtra(EXTRA_CODE);
        resp.state = intent.getStringExtra(EXTRA_STATE);
        handler.onResp(resp);
        return true;
    }
}
