/*
 * Wraps a successful API reply and decodes parts of it with Gson through AppSession.fromJson,
 * which gives null for data that does not fit the requested type.
 */
package qsbk.app.core.net;

import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import qsbk.app.core.utils.AppSession;

public class Response {

    /**
     * A successful server answer.
     */
    public static class Success {
        public final JSONObject response;

        public Success(JSONObject response) {
            this.response = response;
        }

        public <T> T getResponse(String key, TypeToken<T> type) {
            // optString turns a nested object or array under the key into its JSON text, which
            // Gson then decodes.
            return AppSession.fromJson(response.optString(key), type);
        }

        public <T> T getResponse(TypeToken<T> type) {
            return AppSession.fromJson(response.toString(), type);
        }

        public String getSimpleDataStr(String key) {
            return response.optString(key);
        }
    }
}
