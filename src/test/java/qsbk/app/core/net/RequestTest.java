package qsbk.app.core.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.model.User;
import qsbk.app.core.utils.n;
import qsbk.app.core.utils.r;
import qsbk.app.doll.R;
import qsbk.app.live.ui.NetworkConfigActivity;
import server.DollServer;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {
    private DollServer server;

    /** Records what reaches the callback. */
    static class Recorder extends a_2 {
        final Map<String, String> params = new HashMap<>();
        boolean finished;
        b.a success;
        JSONObject json;
        int code;
        String msg;

        @Override
        public Map<String, String> getParams() {
            return params;
        }

        @Override
        public void onSuccess(b.a response) {
            success = response;
            super.onSuccess(response);
        }

        @Override
        public void onSuccess(JSONObject response) {
            json = response;
        }

        @Override
        public void onFailed(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        @Override
        public void onFinished() {
            finished = true;
        }

        Recorder await() throws Exception {
            for (int i = 0; i < 500 && !finished; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(finished);
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = DollServer.start();
        r.instance().putString("doll_api_domain", server.getDomain());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Recorder signIn(String password) throws Exception {
        Recorder callback = new Recorder();
        callback.params.put("phone_number", "13800138000");
        callback.params.put("password", n.encryptMD5(password));
        b_2.getInstance().post(d.MOBILE_SIGNIN, callback, "mobile_login", true);
        return callback.await();
    }

    @Test
    public void answerReachesOnSuccess() throws Exception {
        Recorder callback = signIn("123456");
        User user = callback.success.getResponse("user", new TypeToken<User>() {});
        assertEquals(1001, user.id);
        assertTrue(callback.success.getSimpleDataStr("token").startsWith("token-1001"));
        assertEquals(callback.json.optString("usersig"), callback.success.getSimpleDataStr("usersig"));
    }

    @Test
    public void serverErrorReachesOnFailed() throws Exception {
        Recorder callback = signIn("654321");
        assertEquals(null, callback.success);
        assertEquals(-103, callback.code);
        assertEquals("手机号或密码错误", callback.msg);
    }

    @Test
    public void refusedConnectionReachesOnFailedAndOnFinished() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        r.instance().putString("doll_api_domain", "http://127.0.0.1:" + port);
        Recorder callback = new Recorder();
        b_2.getInstance().get("https://catchapi.doll.example/v1/doll/version", callback);
        callback.await();
        assertTrue(callback.code < 0);
        assertTrue(callback.msg.length() > 0);
    }

    @Test
    public void savedDomainSteersRequest() throws Exception {
        r.instance().putString("doll_api_domain", "");
        NetworkConfigActivity activity = Robolectric.buildActivity(NetworkConfigActivity.class).setup().get();
        EditText domain = (EditText) activity.findViewById(R.id.et_domain);
        assertEquals(d.DOMAIN, domain.getText().toString());
        domain.setText(server.getDomain());
        activity.findViewById(R.id.btn_save).performClick();
        assertTrue(activity.isFinishing());

        qsbk.app.doll.a_2.getInstance().setToken("token-1001");
        Recorder callback = new Recorder();
        b_2.getInstance().get("https://api.doll-service.example/v1/doll/notice/unread", callback, "message_unread", true);
        assertEquals(3, callback.await().json.optInt("count"));
    }
}
