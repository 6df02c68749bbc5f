/*
 * Sends API requests on a pool of three daemon threads and reports back through JsonCallback on
 * the main looper. request fires onPreExecute, merges the saved token with the callback's params
 * and headers, and moves the URL onto the configured domain. execute then does the
 * HttpURLConnection exchange and posts exactly one of onSuccess or onFailed, each followed by
 * onFinished. The tag and flag arguments of the overloads are ignored. The singleton is created
 * lazily under the class lock.
 */
package qsbk.app.core.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import qsbk.app.core.utils.PreferenceUtils;

/**
 * Sends the app's requests to the domain of {@link UrlConstants#getDollApiDomain()} off the main thread
 * and calls the {@link JsonCallback} back on the main thread.
 */
public class HttpRequester {
    private static HttpRequester sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * At most three requests run at once; more wait in the pool's queue. Daemon threads do not
     * keep the JVM alive.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "http");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static synchronized HttpRequester getInstance() {
        if (sInstance == null) {
            sInstance = new HttpRequester();
        }
        return sInstance;
    }

    public void get(String url, JsonCallback callback) {
        request(false, url, callback);
    }

    /**
     * Same as get(url, callback): tag is not used.
     */
    public void get(String url, JsonCallback callback, String tag) {
        request(false, url, callback);
    }

    public void get(String url, JsonCallback callback, String tag, boolean flag) {
        request(false, url, callback);
    }

    public void post(String url, JsonCallback callback) {
        request(true, url, callback);
    }

    public void post(String url, JsonCallback callback, String tag, boolean flag) {
        request(true, url, callback);
    }

    /**
     * onPreExecute runs inline when called on the main thread, else it is posted first. Both it
     * and the result go through the same main handler, so it always runs before onSuccess or
     * onFailed.
     */
    private void request(final boolean post, String url, final JsonCallback callback) {
        onMain(new Runnable() {
            @Override
            public void run() {
                callback.onPreExecute();
            }
        });
        final Map<String, String> params = new HashMap<>();
        final Map<String, String> headers = new HashMap<>();
        // The token goes out both as a parameter and as a header. The callback's maps are merged
        // afterwards, so a key of its own named "token" overrides it.
        String token = PreferenceUtils.instance().getString("token", "");
        if (!TextUtils.isEmpty(token)) {
            params.put("token", token);
            headers.put("token", token);
        }
        Map<String, String> own = callback.getParams();
        if (own != null) {
            params.putAll(own);
        }
        own = callback.getHeaders();
        if (own != null) {
            headers.putAll(own);
        }
        // scheme and host:port come from the network setting, the path and query stay
        int start = url.indexOf("://");
        // The search for '/' starts after "://", so only the path and query are kept. For
        // ConfigInfoUtil's URL that is /v1/live/config. Without "://" it starts at 0, so a
        // relative "/path" is kept whole; with no '/' after the host the target is just the
        // domain.
        int slash = url.indexOf('/', start < 0 ? 0 : start + 3);
        String domain = UrlConstants.getDollApiDomain();
        // The kept path starts with '/', so a trailing slash on the saved domain would double it.
        if (domain.endsWith("/")) {
            domain = domain.substring(0, domain.length() - 1);
        }
        final String target = domain + (slash < 0 ? "" : url.substring(slash));
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                execute(post, target, params, headers, callback);
            }
        });
    }

    private void execute(boolean post, String url, Map<String, String> params, Map<String, String> headers, final JsonCallback callback) {
        int code;
        String msg;
        try {
            String form = encode(params);
            // GET puts the form into the query, joined with '&' when the URL already has a '?'.
            // POST sends the same string as the body.
            if (!post && form.length() > 0) {
                url += (url.contains("?") ? "&" : "?") + form;
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            if (post) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            int status = conn.getResponseCode();
            // For status 400 and above the error stream is read, so an error body's err and
            // err_msg can still be reported. getErrorStream may give null, which read turns into
            // an empty body.
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            String body = read(in);
            conn.disconnect();
            JSONObject json;
            try {
                json = new JSONObject(body);
            } catch (Exception e) {
                json = null;
            }
            if (json == null) {
                // A body that is not JSON reports the negated HTTP status: an HTML 502 page gives
                // -502, and a non-JSON 200 gives -200.
                code = -status;
                msg = "数据解析失败";
            } else if (json.optInt("err") == 0) {
                final Response.Success response = new Response.Success(json);
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            callback.onSuccess(response);
                        } finally {
                            callback.onFinished();
                        }
                    }
                });
                return;
            } else {
                code = json.optInt("err");
                msg = json.optString("err_msg");
            }
        } catch (Exception e) {
            // Any thrown error (bad URL, timeout, refused connection) becomes code -1.
            code = -1;
            msg = "网络连接失败";
        }
        final int failCode = code;
        final String failMsg = msg;
        onMain(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.onFailed(failCode, failMsg);
                } finally {
                    callback.onFinished();
                }
            }
        });
    }

    /**
     * Runs inline on the main thread, else posts to the main-looper handler.
     */
    private void onMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }

    /**
     * A null value is sent as an empty string. The order follows HashMap iteration, so it is not
     * stable between requests.
     */
    private static String encode(Map<String, String> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            String value = param.getValue() == null ? "" : param.getValue();
            sb.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        return sb.toString();
    }

    /**
     * Reads until read returns 0 or -1 and decodes as UTF-8 whatever charset the response
     * declares.
     */
    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
        }
        return out.toString("UTF-8");
    }
}
