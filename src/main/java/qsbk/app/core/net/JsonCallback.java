package qsbk.app.core.net;

import org.json.JSONObject;

import java.util.Map;

/**
 * Callback of a request made by {@link HttpRequester}; every method runs on the main thread.
 */
public class JsonCallback {

    /**
     * Null means no extra params. Entries given here override the saved token.
     */
    public Map<String, String> getParams() {
        return null;
    }

    public Map<String, String> getHeaders() {
        return null;
    }

    public void onPreExecute() {
    }

    /**
     * Forwards to onSuccess(JSONObject). An override of this one that does not call super skips
     * that one.
     */
    public void onSuccess(Response.Success response) {
        onSuccess(response.response);
    }

    public void onSuccess(JSONObject response) {
    }

    public void onFailed(int code, String msg) {
    }

    public void onFinished() {
    }
}
