// Stand-in for the WeChat SDK (not served by any registry): plays the WeChat app on this device. It approves every
// request of a registered app and answers as the real app does, by starting <package>.wxapi.WXEntryActivity.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.UUID;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new Api(context, appId);
    }

    private static class Api implements IWXAPI {
        private final Context mContext;
        private final String mAppId;
        private boolean mRegistered;

        Api(Context context, String appId) {
            mContext = context;
            mAppId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            mRegistered = appId != null && appId.equals(mAppId);
            return mRegistered;
        }

        @Override
        public boolean isWXAppInstalled() {
            // Always true in this stub, whereas the WeChat SDK checks whether the WeChat app is
            // installed on the device.
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!mRegistered || req == null) {
                return false;
            }
            String pkg = mContext.getPackageName();
            Intent intent = new Intent().setClassName(pkg, pkg + ".wxapi.WXEntryActivity");
            intent.putExtra("wx_transaction", req.transaction);
            intent.putExtra("wx_openid", openId());
            if (req instanceof SendAuth.Req) {
                // the user approves: an auth code of this WeChat user for this request
                intent.putExtra("wx_type", SendAuth.TYPE);
                intent.putExtra("wx_state", ((SendAuth.Req) req).state);
                intent.putExtra("wx_code", "wxcode-" + openId() + "-" + System.currentTimeMillis());
            } else {
                intent.putExtra("wx_type", SendMessageToWX.TYPE);
            }
            if (!(mContext instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // Answers at once by starting the app's own entry activity with an approved result.
            // The WeChat SDK instead hands the request to the WeChat app, which replies only after
            // the user acts there.
            mContext.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            int type = intent == null ? 0 : intent.getIntExtra("wx_type", 0);
            BaseResp resp;
            if (type == SendAuth.TYPE) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra("wx_code");
                auth.state = intent.getStringExtra("wx_state");
                resp = auth;
            } else if (type == SendMessageToWX.TYPE) {
                resp = new SendMessageToWX.Resp();
            } else {
                return false;
            }
            resp.errCode = BaseResp.ErrCode.ERR_OK;
            resp.transaction = intent.getStringExtra("wx_transaction");
            resp.openId = intent.getStringExtra("wx_openid");
            handler.onResp(resp);
            return true;
        }

        // the WeChat user of this device, made once
        private String openId() {
            SharedPreferences sp = mContext.getSharedPreferences("wx_standin", Context.MODE_PRIVATE);
            String id = sp.getString("openid", null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString("openid", id).apply();
            }
            return id;
        }
    }
}
