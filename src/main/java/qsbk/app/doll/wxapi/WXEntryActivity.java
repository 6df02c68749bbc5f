/*
 * An Android activity that the WeChat SDK opens to deliver results. Both onCreate and onNewIntent
 * hand the incoming intent to an IWXAPI built with the app's WeChat id, and that object calls back
 * onReq or onResp on this activity. onResp turns an auth response into a "remix_login" broadcast
 * sent only within this app, adding state and code when the response succeeded. The activity then
 * finishes whatever the response was.
 */
package qsbk.app.doll.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import qsbk.app.core.utils.LogUtils;
import qsbk.app.doll.a.DollConstants;

public class WXEntryActivity extends FragmentActivity implements IWXAPIEventHandler {
    private static final String TAG = WXEntryActivity.class.getSimpleName();

    private IWXAPI mWechat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWechat = WXAPIFactory.createWXAPI(this, DollConstants.Wechat.APP_ID);
        try {
            // Exceptions from reading the launching intent are only printed, so activity creation
            // still completes.
            mWechat.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return this intent rather than
        // the one that created the activity.
        setIntent(intent);
        // mWechat is normally set in onCreate; this creates it here if it was never set.
        if (mWechat == null) {
            mWechat = WXAPIFactory.createWXAPI(this, DollConstants.Wechat.APP_ID);
        }
        boolean result = mWechat.handleIntent(intent, this);
        LogUtils.d(TAG, "onNewIntent:" + result);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests are only logged, and the activity is not finished here.
        LogUtils.d(TAG, "onReq:" + baseReq);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        LogUtils.d(TAG, "onResp:" + baseResp + " - " + baseResp.errCode + " - " + baseResp.errStr);
        // type 2 is a share (send message) response, not a login one
        if (baseResp.getType() != 2) {
            if (baseResp instanceof SendAuth.Resp) {
                // Broadcast goes out even on failure or cancel, with no extras, so listeners get
                // an answer either way; it stays inside this app, as it carries the auth code.
                Intent intent = new Intent("remix_login");
                intent.setPackage(getPackageName());
                if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                    SendAuth.Resp resp = (SendAuth.Resp) baseResp;
                    intent.putExtra("state", resp.state);
                    intent.putExtra("code", resp.code);
                    LogUtils.d(TAG, "onResp:" + String.format("errCode:%s, errStr:/%s, openId:%s, transaction:%s, state:%s, url:%s",
                            resp.errCode, resp.errStr, resp.openId, resp.transaction, resp.state, resp.url));
                }
                sendBroadcast(intent);
            }
        }
        // Runs for every response, including share and non-auth ones, so the activity closes once
        // the SDK has answered.
        finish();
    }
}
