/*
 * Robolectric tests of HttpRequester against a local DollServer, whose domain each test stores as
 * the doll_api_domain preference. Recorder keeps the last success or failure and whether
 * onFinished ran, and its await polls until that flag is set. One test shows that a refused
 * connection reaches both onFailed and onFinished. The other shows that a domain saved through
 * NetworkConfigActivity decides where a request with a full URL is sent.
 */
package qsbk.app.core.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.doll.R;
import qsbk.app.live.ui.NetworkConfigActivity;
import server.DollServer;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {
    private DollServer server;

    /** Records what reaches the callback. */
    static class Recorder extends JsonCallback {
        boolean finished;
        JSONObject json;
        int code;
        String msg;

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
            // Polls for up to 500 rounds of 10 ms each, about 5 s. Each round idles the main
            // looper so that work queued on it, including the callbacks, gets to run.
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
        PreferenceUtils.instance().putString("doll_api_domain", server.getDomain());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void refusedConnectionReachesOnFailedAndOnFinished() throws Exception {
        // Port 0 makes the system pick a free port. Closing the socket right away leaves nothing
        // listening there, so the connection is refused.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        PreferenceUtils.instance().putString("doll_api_domain", "http://127.0.0.1:" + port);
        Recorder callback = new Recorder();
        HttpRequester.getInstance().get("https://catchapi.doll.example/v1/doll/version", callback);
        callback.await();
        assertTrue(callback.code < 0);
        assertTrue(callback.msg.length() > 0);
    }

    @Test
    public void savedDomainSteersRequest() throws Exception {
        // With an empty saved domain, the field must show UrlConstants.DOMAIN.
        PreferenceUtils.instance().putString("doll_api_domain", "");
        NetworkConfigActivity activity = Robolectric.buildActivity(NetworkConfigActivity.class).setup().get();
        EditText domain = (EditText) activity.findViewById(R.id.et_domain);
        assertEquals(UrlConstants.DOMAIN, domain.getText().toString());
        domain.setText(server.getDomain());
        // Saving stores the field's text as the domain and closes the screen.
        activity.findViewById(R.id.btn_save).performClick();
        assertTrue(activity.isFinishing());

        qsbk.app.doll.AccountManager.getInstance().setToken("token-1001");
        Recorder callback = new Recorder();
        // The token is set first. The expected count of 3 comes from the local server, so
        // receiving it shows the saved domain replaced the URL's own host.
        HttpRequester.getInstance().get("https://api.doll-service.example/v1/doll/notice/unread", callback, "message_unread", true);
        assertEquals(3, callback.await().json.optInt("count"));
    }
}
