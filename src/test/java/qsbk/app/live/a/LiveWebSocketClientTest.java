package qsbk.app.live.a;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import qsbk.app.live.model.ac;
import qsbk.app.live.model.ae;
import qsbk.app.live.model.ag;
import qsbk.app.live.model.ai;
import qsbk.app.live.model.am;
import qsbk.app.live.model.b;
import qsbk.app.live.model.d;
import qsbk.app.live.model.h;
import qsbk.app.live.model.l;
import qsbk.app.live.model.n;
import qsbk.app.live.model.p;
import qsbk.app.live.model.s;
import qsbk.app.live.model.u;
import qsbk.app.live.model.w;
import qsbk.app.live.model.x;
import qsbk.app.live.model.y;

@RunWith(RobolectricTestRunner.class)
public class LiveWebSocketClientTest {

    private final LiveWebSocketClient client = LiveWebSocketClient.create();

    private Object parse(String json) throws Exception {
        return client.parseMessage(json.getBytes("UTF-8"));
    }

    @Test
    public void parsesEachTypeIntoItsModelAndFillsTemplates() throws Exception {
        client.attach(null, Collections.singletonMap("avatar", "http://img/a/$.png"));
        Object[][] types = {{1, h.class}, {9, ag.class}, {11, ac.class}, {13, am.class}, {14, b.class},
                {18, l.class}, {19, n.class}, {21, ai.class}, {51, ai.class}, {22, ae.class}, {24, d.class},
                {85, u.class}, {86, s.class}, {87, s.class}, {88, s.class}, {89, p.class}, {7, l.class}, {999, l.class}};
        for (Object[] type : types) {
            assertEquals(type[1], parse("{\"p\":" + type[0] + ",\"extra\":true}").getClass());
        }
        h comment = (h) parse("{\"p\":1,\"u\":1001,\"n\":\"小明\",\"a\":\"1001\",\"t\":\"avatar\",\"m\":\"你好\"}");
        assertEquals("你好", comment.m);
        assertEquals("http://img/a/1001.png", comment.getUserAvatar());
        assertEquals("x", ((y) parse("{\"p\":1,\"a\":\"x\",\"t\":\"none\"}")).getUserAvatar());
        x image = (x) ((w) parse("{\"p\":91,\"m\":{\"t\":\"avatar\",\"p\":\"7\"}}")).getLiveMessageContent();
        assertEquals("http://img/a/7.png", image.p);
        assertEquals(2, ((s) parse("{\"p\":87,\"r\":2,\"d\":0}")).r);
    }
}
