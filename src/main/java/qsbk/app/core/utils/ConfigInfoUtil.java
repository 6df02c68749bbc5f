/*
 * Fetches the live config with HttpRequester and stores the whole JSON reply as one string
 * preference. Its "image_templates" object is read back as a map on demand. One callback can be
 * registered at a time, and it fires on the main thread after each successful save. A failed
 * request leaves the stored copy as it was.
 */
package qsbk.app.core.utils;

import android.text.TextUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import qsbk.app.core.net.JsonCallback;
import qsbk.app.core.net.HttpRequester;

/**
 * The server config, kept in the preferences under "live_config": image templates of the live room.
 */
public class ConfigInfoUtil {
    private static final String URL = "https://api.service.example/v1/live/config";
    private static final String KEY = "live_config";
    private static final ConfigInfoUtil INSTANCE = new ConfigInfoUtil();

    private UpdateConfigCallback mCallback;

    public interface UpdateConfigCallback {
        void onConfigUpdated();
    }

    public static ConfigInfoUtil instance() {
        return INSTANCE;
    }

    public void setUpdateConfigCallback(UpdateConfigCallback callback) {
        mCallback = callback;
    }

    public void updateConfigInfo() {
        HttpRequester.getInstance().get(URL, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                PreferenceUtils.instance().putString(KEY, response.toString());
                if (mCallback != null) {
                    mCallback.onConfigUpdated();
                }
            }
        });
    }

    public void deleteConfigAndUpdate() {
        // Cleared first, so getImageTemplateMap gives an empty map until the new reply arrives,
        // and stays empty if that request fails.
        PreferenceUtils.instance().putString(KEY, "");
        updateConfigInfo();
    }

    // Template key -> URL with "$" where the message's value goes; empty before the first update.
    public Map<String, String> getImageTemplateMap() {
        Map<String, String> map = new HashMap<>();
        String config = PreferenceUtils.instance().getString(KEY, "");
        if (!TextUtils.isEmpty(config)) {
            // If parsing throws, this empty object stays and the map is empty. If the config has
            // no "image_templates" object, optJSONObject gives null, which the next check skips.
            JSONObject templates = new JSONObject();
            try {
                templates = new JSONObject(config).optJSONObject("image_templates");
            } catch (Exception ex) {
                LogUtils.e("config", "bad config", ex);
            }
            if (templates != null) {
                for (Iterator<String> it = templates.keys(); it.hasNext(); ) {
                    String key = it.next();
                    // optString gives non-string values as text: a number 5 becomes "5".
                    map.put(key, templates.optString(key));
                }
            }
        }
        return map;
    }
}
