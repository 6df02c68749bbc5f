package qsbk.app.doll;

import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;

import qsbk.app.core.model.User;
import qsbk.app.core.utils.r;

/**
 * 帐号：用户、token、签名和余额，保存在偏好设置中
 */
public class a_2 {
    private static final String KEY_USER = "user";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_USER_SIG = "usersig";
    private static final String KEY_BALANCE = "balance";

    private static a_2 sInstance;

    public static synchronized a_2 getInstance() {
        if (sInstance == null) {
            sInstance = new a_2();
        }
        return sInstance;
    }

    public boolean isLogin() {
        return !TextUtils.isEmpty(r.instance().getString(KEY_TOKEN, ""));
    }

    public void logout() {
        clearAccount();
        AppController.getAppContext().sendBroadcast(new Intent("qsbk.app.FORCE_LOGOUT"));
    }

    public void clearAccount() {
        r.instance().putString(KEY_USER, "");
        r.instance().putString(KEY_TOKEN, "");
        r.instance().putString(KEY_USER_SIG, "");
        r.instance().putLong(KEY_BALANCE, 0L);
    }

    public User getUser() {
        String json = r.instance().getString(KEY_USER, "");
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, User.class);
    }

    public void setUser(User user) {
        r.instance().putString(KEY_USER, user != null ? new Gson().toJson(user) : "");
    }

    public void setToken(String token) {
        r.instance().putString(KEY_TOKEN, token);
    }

    public void setUserSig(String userSig) {
        r.instance().putString(KEY_USER_SIG, userSig);
    }

    public long getBalance() {
        return r.instance().getLong(KEY_BALANCE, 0L);
    }

    public void setBalance(long balance) {
        r.instance().putLong(KEY_BALANCE, balance);
    }
}
