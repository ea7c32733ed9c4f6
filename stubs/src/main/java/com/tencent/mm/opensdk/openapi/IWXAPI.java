// Stand-in for WeChat's open SDK with the WeChat app behind it (a billing service): every payment unpaid.
// A pay request from a registered app is answered on the main thread, unpaid (as if the user backed out
// of WeChat), unless a test's own call has set it to paid. With no WeChat app to send the answer back
// through an entry activity, the answer goes straight to the handler given with the request.
package com.tencent.mm.opensdk.openapi;

import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;

public class IWXAPI {
    private static boolean paid;

    private final String appId;
    private boolean registered;

    /** For tests only: whether WeChat reports the payments that follow as paid. */
    public static void setPaid(boolean paid) {
        IWXAPI.paid = paid;
    }

    public IWXAPI(String appId) {
        this.appId = appId;
    }

    public boolean registerApp(String appId) {
        registered = appId != null && appId.equals(this.appId);
        return registered;
    }

    public boolean sendReq(PayReq req, final IWXAPIEventHandler handler) {
        if (!registered) return false;
        final BaseResp resp = new BaseResp();
        resp.errCode = paid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
        new Handler(Looper.getMainLooper()).post(() -> handler.onResp(resp));
        return true;
    }
}
