/*
 * Wraps one private SharedPreferences file, "core_prefs", in a single shared instance. Its typed
 * getters return the caller's default when a key is absent, and its putters write in the
 * background. instance() reads the app context from AppSession on every call and builds a new
 * wrapper whenever that context is not the one the current wrapper holds, so callers fetch
 * instance() each time instead of keeping a reference.
 */
package qsbk.app.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences, in the app context's SharedPreferences.
 */
public class PreferenceUtils {
    private static PreferenceUtils sInstance;

    private final Context mContext;
    private final SharedPreferences mPrefs;

    private PreferenceUtils(Context context) {
        mContext = context;
        mPrefs = context.getSharedPreferences("core_prefs", Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceUtils instance() {
        Context context = AppSession.getInstance().getAppContext();
        // The context is compared by identity, so a different app context from AppSession replaces
        // the wrapper rather than reusing a stale one.
        if (sInstance == null || sInstance.mContext != context) {
            sInstance = new PreferenceUtils(context);
        }
        return sInstance;
    }

    public String getString(String key, String def) {
        return mPrefs.getString(key, def);
    }

    public void putString(String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // get straight after a put already sees the new value.
        mPrefs.edit().putString(key, value).apply();
    }

    public int getInt(String key, int def) {
        return mPrefs.getInt(key, def);
    }

    public void putInt(String key, int value) {
        mPrefs.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long def) {
        return mPrefs.getLong(key, def);
    }

    public void putLong(String key, long value) {
        mPrefs.edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return mPrefs.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }
}
