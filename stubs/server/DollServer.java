// Stand-in for the app's server (a game's server, not to be had here): a plain HTTP server on 127.0.0.1 that
// answers every path the app requests from its data file (server/data.json) and from what each request sends,
// keeping its state (accounts, tokens, invite codes, push binds, feedback) in memory while it runs.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class DollServer {
    private static final int PAGE_SIZE = 4;
    private static final String APK = "/download/doll.apk";

    private final HttpServer mServer;
    private final JsonObject mData;
    private final Map<String, Route> mRoutes = new ConcurrentHashMap<>();

    public interface Route {
        JsonObject handle(Request req) throws Exception;
    }

    public static class Request {
        public String method, path;
        public Map<String, String> params;
        public String userId;
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start().getDomain());
    }

    public static DollServer start() throws IOException {
        DollServer server = new DollServer();
        server.mServer.start();
        LiveRoom.install(server);
        return server;
    }

    private DollServer() throws IOException {
        InputStream in = DollServer.class.getResourceAsStream("/server/data.json");
        mData = JsonParser.parseReader(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
        in.close();
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        installRoutes();
    }

    public String getDomain() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
        ((java.util.concurrent.ExecutorService) mServer.getExecutor()).shutdownNow();
    }

    public JsonObject data() {
        return mData;
    }

    public void route(String path, Route route) {
        mRoutes.put(path, route);
    }

    public static JsonObject ok() {
        JsonObject json = new JsonObject();
        json.addProperty("err", 0);
        return json;
    }

    public static JsonObject error(int code, String msg) {
        JsonObject json = new JsonObject();
        json.addProperty("err", code);
        json.addProperty("err_msg", msg);
        return json;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "application/json; charset=utf-8";
        if (APK.equals(path)) {
            body = ("update package " + mData.getAsJsonObject("version").get("ver").getAsString()).getBytes("UTF-8");
            type = "application/vnd.android.package-archive";
        } else if ("GET".equals(exchange.getRequestMethod()) && mData.getAsJsonObject("pages").has(path)) {
            // the web pages the app opens in its WebView
            body = ("<html><body><p>" + mData.getAsJsonObject("pages").get(path).getAsString() + "</p></body></html>").getBytes("UTF-8");
            type = "text/html; charset=utf-8";
        } else {
            Request req = new Request();
            req.method = exchange.getRequestMethod();
            req.path = path;
            req.params = new HashMap<>();
            parse(exchange.getRequestURI().getRawQuery(), req.params);
            parse(new String(readAll(exchange.getRequestBody()), "UTF-8"), req.params);
            JsonObject result;
            synchronized (mData) {
                req.userId = userOf(req.params.get("token"));
                if (req.userId == null) {
                    req.userId = userOf(exchange.getRequestHeaders().getFirst("token"));
                }
                Route route = mRoutes.get(path);
                try {
                    result = route == null ? error(-404, "没有这个接口: " + path) : route.handle(req);
                } catch (Exception e) {
                    result = error(-500, "服务器错误: " + e);
                }
            }
            body = result.toString().getBytes("UTF-8");
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static void parse(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private String userOf(String token) {
        JsonElement id = token == null ? null : mData.getAsJsonObject("tokens").get(token);
        return id == null ? null : id.getAsString();
    }

    JsonObject user(String id) {
        for (JsonElement user : mData.getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("id").getAsString().equals(id)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray page(JsonArray all, String page) {
        int start = (Integer.parseInt(page == null ? "1" : page) - 1) * PAGE_SIZE;
        JsonArray result = new JsonArray();
        for (int i = Math.max(start, 0); i < all.size() && i < start + PAGE_SIZE; i++) {
            result.add(all.get(i));
        }
        return result;
    }

    private static String md5(String text) throws Exception {
        byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, hash));
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    private static JsonObject refused() {
        return error(-100, "登录已失效，请重新登录");
    }

    /** A new token for the user, with the user and the user signature. */
    private JsonObject signIn(JsonObject user) {
        String token = "token-" + user.get("id").getAsString() + "-" + UUID.randomUUID().toString().substring(0, 8);
        mData.getAsJsonObject("tokens").addProperty(token, user.get("id").getAsString());
        JsonObject result = ok();
        result.add("user", user);
        result.addProperty("token", token);
        result.addProperty("usersig", "sig-" + UUID.randomUUID());
        return result;
    }

    private JsonObject userByOrigin(String originId, String origin) {
        for (JsonElement user : mData.getAsJsonArray("users")) {
            JsonObject u = user.getAsJsonObject();
            if (u.get("origin_id").getAsString().equals(originId) && u.get("origin").getAsString().equals(origin)) {
                return u;
            }
        }
        return null;
    }

    private void installRoutes() {
        route("/v1/doll/mobile/signin", new Route() {
            @Override
            public JsonObject handle(Request req) throws Exception {
                for (JsonElement element : mData.getAsJsonArray("accounts")) {
                    JsonObject account = element.getAsJsonObject();
                    if (account.get("phone").getAsString().equals(req.params.get("phone_number"))
                            && md5(account.get("password").getAsString()).equals(req.params.get("password"))) {
                        return signIn(user(account.get("user").getAsString()));
                    }
                }
                return error(-103, "手机号或密码错误");
            }
        });
        route("/v1/doll/signin", new Route() {
            @Override
            public JsonObject handle(Request req) {
                String sns = req.params.get("sns");
                String token = req.params.get("token");
                String openid = req.params.get("openid");
                if (isEmpty(sns) || isEmpty(token)) {
                    return error(-104, "授权失败，请重新登录");
                }
                if (isEmpty(openid)) { // a WeChat code "wxcode-<openid>-<time>" names its user
                    openid = token.substring(0, Math.max(token.lastIndexOf('-'), 0));
                }
                JsonObject binds = mData.getAsJsonObject("sns_binds");
                JsonElement id = binds.get(sns + ":" + openid);
                if (id == null) {
                    JsonArray users = mData.getAsJsonArray("users");
                    long newId = 1001 + users.size();
                    while (user(String.valueOf(newId)) != null) {
                        newId++;
                    }
                    JsonObject user = new JsonObject();
                    user.addProperty("id", newId);
                    user.addProperty("origin", 1);
                    user.addProperty("origin_id", newId);
                    user.addProperty("name", sns + "用户" + newId);
                    user.addProperty("headurl", "");
                    user.addProperty("nick_id", 88000000 + newId);
                    user.addProperty("coin", 0);
                    user.addProperty("invite_code", 660000 + newId);
                    users.add(user);
                    binds.addProperty(sns + ":" + openid, newId);
                    id = binds.get(sns + ":" + openid);
                }
                return signIn(user(id.getAsString()));
            }
        });
        route("/v1/doll/user/logout", new Route() {
            @Override
            public JsonObject handle(Request req) {
                if (req.userId == null) {
                    return refused();
                }
                mData.getAsJsonObject("tokens").remove(req.params.get("token"));
                return ok();
            }
        });
        route("/v1/doll/live/stream/list", new Route() {
            @Override
            public JsonObject handle(Request req) {
                JsonObject result = ok();
                result.add("banners", mData.get("banners"));
                result.add("feeds", page(mData.getAsJsonArray("streams"), req.params.get("page")));
                return result;
            }
        });
        route("/v1/live/stream/detail", new Route() {
            @Override
            public JsonObject handle(Request req) {
                for (JsonElement element : mData.getAsJsonArray("streams")) {
                    JsonObject author = element.getAsJsonObject().getAsJsonObject("author");
                    if (author.get("origin_id").getAsString().equals(req.params.get("creator_id"))
                            && author.get("origin").getAsString().equals(req.params.get("creator_source"))) {
                        JsonObject result = element.getAsJsonObject().deepCopy();
                        result.addProperty("err", 0);
                        return result;
                    }
                }
                return error(-1500, "直播已结束");
            }
        });
        route("/v1/doll/user/pandect", new Route() {
            @Override
            public JsonObject handle(Request req) {
                JsonObject user = userByOrigin(req.params.get("user_id"), req.params.get("user_source"));
                if (user == null) {
                    return error(-105, "用户不存在");
                }
                JsonObject me = req.userId == null ? null : user(req.userId);
                JsonArray records = mData.getAsJsonObject("records").getAsJsonArray(user.get("id").getAsString());
                JsonObject result = ok();
                result.add("avatar", user.get("headurl"));
                result.add("name", user.get("name"));
                result.add("nick_id", user.get("nick_id"));
                result.addProperty("total", records == null ? 0 : records.size());
                result.addProperty("coin", me == null ? 0 : me.get("coin").getAsLong()); // the viewer's balance
                return result;
            }
        });
        route("/v1/doll/user/successList", new Route() {
            @Override
            public JsonObject handle(Request req) {
                JsonObject user = userByOrigin(req.params.get("user_id"), req.params.get("user_source"));
                if (user == null) {
                    return error(-105, "用户不存在");
                }
                JsonArray records = mData.getAsJsonObject("records").getAsJsonArray(user.get("id").getAsString());
                JsonObject result = ok();
                result.add("record_list", page(records == null ? new JsonArray() : records, req.params.get("page")));
                return result;
            }
        });
        route("/v1/doll/notice/get_list_v1", new Route() {
            @Override
            public JsonObject handle(Request req) {
                if (req.userId == null) {
                    return refused();
                }
                JsonArray notices = mData.getAsJsonArray("notices");
                mData.getAsJsonObject("notices_read").addProperty(req.userId, notices.size());
                JsonObject result = ok();
                result.add("data", page(notices, req.params.get("page")));
                return result;
            }
        });
        route("/v1/doll/notice/unread", new Route() {
            @Override
            public JsonObject handle(Request req) {
                if (req.userId == null) {
                    return refused();
                }
                JsonElement read = mData.getAsJsonObject("notices_read").get(req.userId);
                JsonObject result = ok();
                result.addProperty("count", mData.getAsJsonArray("notices").size() - (read == null ? 0 : read.getAsInt()));
                return result;
            }
        });
        route("/v1/doll/getMyInviteCode", new Route() {
            @Override
            public JsonObject handle(Request req) {
                if (req.userId == null) {
                    return refused();
                }
                JsonObject invite = mData.getAsJsonObject("invite");
                JsonObject result = ok();
                for (String key : invite.keySet()) {
                    result.add(key, invite.get(key));
                }
                result.add("code", user(req.userId).get("invite_code"));
                return result;
            }
        });
        route("/v1/doll/checkInviteCode", new Route() {
            @Override
            public JsonObject handle(Request req) {
                if (req.userId == null) {
                    return refused();
                }
                JsonObject me = user(req.userId);
                String code = req.params.get("code");
                if (isEmpty(code)) {
                    return error(-110, "请输入邀请码");
                }
                if (me.has("invited_by")) {
                    return error(-111, "你已经填写过邀请码了");
                }
                for (JsonElement element : mData.getAsJsonArray("users")) {
                    JsonObject friend = element.getAsJsonObject();
                    if (friend.has("invite_code") && friend.get("invite_code").getAsString().equals(code)) {
                        if (friend == me) {
                            return error(-112, "不能填写自己的邀请码");
                        }
                        int reward = mData.getAsJsonObject("invite").get("reward").getAsInt();
                        me.add("invited_by", friend.get("id"));
                        me.addProperty("coin", me.get("coin").getAsLong() + reward);
                        friend.addProperty("coin", friend.get("coin").getAsLong() + reward);
                        JsonObject result = ok();
                        result.addProperty("tip", "填写成功，你和好友各得 " + reward + " 币");
                        return result;
                    }
                }
                return error(-113, "邀请码不存在");
            }
        });
        route("/v1/doll/web/feedback", new Route() {
            @Override
            public JsonObject handle(Request req) {
                if (isEmpty(req.params.get("feed_type")) || isEmpty(req.params.get("content"))) {
                    return error(-120, "请选择类型并填写内容");
                }
                JsonObject feedback = new JsonObject();
                feedback.addProperty("user", req.userId);
                feedback.addProperty("feed_type", req.params.get("feed_type"));
                feedback.addProperty("content", req.params.get("content"));
                mData.getAsJsonArray("feedbacks").add(feedback);
                JsonObject result = ok();
                result.addProperty("msg", "感谢你的反馈");
                return result;
            }
        });
        route("/v1/doll/version", new Route() {
            @Override
            public JsonObject handle(Request req) {
                JsonObject version = mData.getAsJsonObject("version");
                JsonObject result = ok();
                String code = req.params.get("version_code");
                if (isEmpty(code) || Integer.parseInt(code) < version.get("code").getAsInt()) {
                    result.add("ver", version.get("ver"));
                    result.add("message", version.get("message"));
                    result.addProperty("url", getDomain() + APK);
                }
                return result;
            }
        });
        route("/v1/push/bind", new Route() {
            @Override
            public JsonObject handle(Request req) {
                return bindPush(req, "push_binds", "device", -804);
            }
        });
        route("/v1/push/user/bind", new Route() {
            @Override
            public JsonObject handle(Request req) {
                return req.userId == null ? refused() : bindPush(req, "push_user_binds", req.userId, -805);
            }
        });
        route("/v1/live/config", new Route() {
            @Override
            public JsonObject handle(Request req) {
                JsonObject result = mData.getAsJsonObject("config").deepCopy();
                result.addProperty("err", 0);
                return result;
            }
        });
    }

    /** Keeps push token -> owner; the same binding twice answers the code of an existing one. */
    private JsonObject bindPush(Request req, String key, String owner, int boundCode) {
        String token = req.params.get("push_token");
        if (isEmpty(token)) {
            return error(-121, "缺少推送 token");
        }
        JsonObject binds = mData.getAsJsonObject(key);
        if (binds.has(token) && binds.get(token).getAsString().equals(owner)) {
            return error(boundCode, "已经绑定过了");
        }
        binds.addProperty(token, owner);
        return ok();
    }
}
