/*
 * Keeps the signed-in account in PreferenceUtils: the user as Gson JSON, plus the token, the
 * signature and the balance. Being logged in means having a non-empty token. logout() clears all
 * four values and then broadcasts a force-logout intent from the app context.
 */
package qsbk.app.doll;

import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;

import qsbk.app.core.model.User;
import qsbk.app.core.utils.PreferenceUtils;

/**
 * 帐号：用户、token、签名和余额，保存在偏好设置中
 */
public class AccountManager {
    private static final String KEY_USER = "user";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_USER_SIG = "usersig";
    private static final String KEY_BALANCE = "balance";

    private static AccountManager sInstance;

    /**
     * Lazily created and holds no state of its own; every read and write goes to the preferences.
     */
    public static synchronized AccountManager getInstance() {
        if (sInstance == null) {
            sInstance = new AccountManager();
        }
        return sInstance;
    }

    public boolean isLogin() {
        // The empty default means a missing token counts as logged out.
        return !TextUtils.isEmpty(PreferenceUtils.instance().getString(KEY_TOKEN, ""));
    }

    public void logout() {
        clearAccount();
        // Sent after clearing, so receivers already see the logged-out values.
        AppController.getAppContext().sendBroadcast(new Intent("qsbk.app.FORCE_LOGOUT"));
    }

    public void clearAccount() {
        // Keys are set to empty rather than removed; getUser and isLogin treat empty as absent.
        PreferenceUtils.instance().putString(KEY_USER, "");
        PreferenceUtils.instance().putString(KEY_TOKEN, "");
        PreferenceUtils.instance().putString(KEY_USER_SIG, "");
        PreferenceUtils.instance().putLong(KEY_BALANCE, 0L);
    }

    public User getUser() {
        String json = PreferenceUtils.instance().getString(KEY_USER, "");
        // Parsed anew on every call, so the caller gets a fresh User; changes to it are not stored
        // until setUser.
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, User.class);
    }

    public void setUser(User user) {
        // A null user is stored as an empty string, which makes getUser return null.
        PreferenceUtils.instance().putString(KEY_USER, user != null ? new Gson().toJson(user) : "");
    }

    public void setToken(String token) {
        PreferenceUtils.instance().putString(KEY_TOKEN, token);
    }

    public void setUserSig(String userSig) {
        PreferenceUtils.instance().putString(KEY_USER_SIG, userSig);
    }

    public long getBalance() {
        return PreferenceUtils.instance().getLong(KEY_BALANCE, 0L);
    }

    public void setBalance(long balance) {
        PreferenceUtils.instance().putLong(KEY_BALANCE, balance);
    }
}
