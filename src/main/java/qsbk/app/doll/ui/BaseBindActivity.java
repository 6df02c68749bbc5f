/*
 * Gets a third-party login credential and hands it to the subclass's requestBind. WeChat works in
 * two steps: toBindWechat sends an auth request, and the code arrives later through
 * mWechatReceiver. QQ, Sina and Qiubai go through SignInService, whose listener returns the result
 * directly. Both paths fill the shared token, sns, openid and expires fields before they call
 * requestBind with an ORIGIN_ code. Every cancel or failure path only hides the saving dialog.
 */
package qsbk.app.doll.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.doll.R;
import qsbk.app.doll.a.DollConstants;
import qsbk.app.doll.receiver.PushHelper;
import signin.SignInService;

/**
 * 第三方登录：取得凭证后交给 requestBind
 */
public abstract class BaseBindActivity extends BaseActivity {
    /**
     * Origin codes passed to requestBind to tell the subclass which service the credential came
     * from.
     */
    protected static final int ORIGIN_QIUBAI = 1;
    protected static final int ORIGIN_WECHAT = 2;
    protected static final int ORIGIN_QQ = 3;
    protected static final int ORIGIN_SINA = 4;

    /**
     * Credential of the last successful authorization; it is set right before requestBind, which
     * reads it.
     */
    protected String token;
    protected String sns;
    protected String openid;
    protected long expires;

    /**
     * WXEntryActivity 的登录结果；没有 code 表示取消或失败
     */
    protected BroadcastReceiver mWechatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // WXEntryActivity sends the login result here as a broadcast with an optional "code"
            // extra.
            String code = intent.getStringExtra("code");
            if (TextUtils.isEmpty(code)) {
                hideSavingDialog();
                return;
            }
            // WeChat yields only a one-time code, so it goes in token, openid stays empty and
            // expires is 0.
            token = code;
            sns = "wechat";
            openid = "";
            expires = 0;
            requestBind(ORIGIN_WECHAT);
        }
    };

    /**
     * Sends the auth request only; the result comes back through mWechatReceiver, so a subclass
     * must register that receiver first.
     */
    protected void toBindWechat() {
        IWXAPI api = WXAPIFactory.createWXAPI(this, DollConstants.Wechat.APP_ID);
        api.registerApp(DollConstants.Wechat.APP_ID);
        // Without the WeChat app no result would ever come back, so the dialog is hidden and the
        // user is told.
        if (!api.isWXAppInstalled()) {
            hideSavingDialog();
            ToastUtils.Short(R.string.login_wechat_not_installed);
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "doll_login";
        // sendReq returns false when the request could not be handed to WeChat, and then no
        // broadcast will follow.
        if (!api.sendReq(req)) {
            hideSavingDialog();
        }
    }

    protected void toBindQQ() {
        toBindSns("qq", ORIGIN_QQ);
    }

    protected void toBindSina() {
        toBindSns("sina", ORIGIN_SINA);
    }

    protected void toBindQiubai() {
        toBindSns("qiubai", ORIGIN_QIUBAI);
    }

    /**
     * Shared path for the SignInService providers; the provider name also becomes the sns value
     * sent with the bind.
     */
    private void toBindSns(final String name, final int origin) {
        SignInService.authorize(this, name, new SignInService.Listener() {
            @Override
            public void onComplete(String t, String id, long e) {
                token = t;
                sns = name;
                openid = id;
                expires = e;
                requestBind(origin);
            }

            @Override
            public void onCancel() {
                hideSavingDialog();
            }
        });
    }

    /**
     * Called once the credential fields are filled; origin is one of the ORIGIN_ codes.
     */
    protected abstract void requestBind(int origin);

    /**
     * Asks PushHelper to bind push for the user, with true as its argument.
     */
    protected void toPushUserBind() {
        PushHelper.toBindPush(true);
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered; catching it lets onDestroy carry on either way.
        try {
            unregisterReceiver(mWechatReceiver);
        } catch (IllegalArgumentException e) {
            // not registered
        }
        super.onDestroy();
    }
}
