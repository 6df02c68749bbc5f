/*
 * Checks that the client's parser maps a message's p field to a model class and fills URL
 * templates. attach is first given a template map, and parseMessage takes UTF-8 bytes. The table
 * pairs each p value with its expected class, with 7 and 999 both expected to parse as the same
 * class as 18. A t field naming a known template replaces $ in it with the a value, and an unknown
 * name leaves a as it is.
 */
package qsbk.app.live.a;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import qsbk.app.live.model.OnlineCountMessage;
import qsbk.app.live.model.ae;
import qsbk.app.live.model.ag;
import qsbk.app.live.model.MicConnectMessage;
import qsbk.app.live.model.RoomCloseMessage;
import qsbk.app.live.model.b;
import qsbk.app.live.model.d;
import qsbk.app.live.model.CommentMessage;
import qsbk.app.live.model.l;
import qsbk.app.live.model.n;
import qsbk.app.live.model.p;
import qsbk.app.live.model.DollStateMessage;
import qsbk.app.live.model.DollPlayMessage;
import qsbk.app.live.model.ImageMessage;
import qsbk.app.live.model.ImageContent;
import qsbk.app.live.model.LiveMessage;

@RunWith(RobolectricTestRunner.class)
public class LiveWebSocketClientTest {

    private final LiveWebSocketClient client = LiveWebSocketClient.create();

    private Object parse(String json) throws Exception {
        return client.parseMessage(json.getBytes("UTF-8"));
    }

    @Test
    public void parsesEachTypeIntoItsModelAndFillsTemplates() throws Exception {
        // The template "avatar" holds a $ that is replaced by the message's a value.
        client.attach(null, Collections.singletonMap("avatar", "http://img/a/$.png"));
        Object[][] types = {{1, CommentMessage.class}, {9, ag.class}, {11, OnlineCountMessage.class}, {13, RoomCloseMessage.class}, {14, b.class},
                {18, l.class}, {19, n.class}, {21, MicConnectMessage.class}, {51, MicConnectMessage.class}, {22, ae.class}, {24, d.class},
                {85, DollPlayMessage.class}, {86, DollStateMessage.class}, {87, DollStateMessage.class}, {88, DollStateMessage.class}, {89, p.class}, {7, l.class}, {999, l.class}};
        for (Object[] type : types) {
            // Every message carries an extra field, and parsing must still give the expected
            // class.
            assertEquals(type[1], parse("{\"p\":" + type[0] + ",\"extra\":true}").getClass());
        }
        CommentMessage comment = (CommentMessage) parse("{\"p\":1,\"u\":1001,\"n\":\"小明\",\"a\":\"1001\",\"t\":\"avatar\",\"m\":\"你好\"}");
        assertEquals("你好", comment.m);
        assertEquals("http://img/a/1001.png", comment.getUserAvatar());
        // "none" names no template, so the avatar is the raw a value "x".
        assertEquals("x", ((LiveMessage) parse("{\"p\":1,\"a\":\"x\",\"t\":\"none\"}")).getUserAvatar());
        ImageContent image = (ImageContent) ((ImageMessage) parse("{\"p\":91,\"m\":{\"t\":\"avatar\",\"p\":\"7\"}}")).getLiveMessageContent();
        assertEquals("http://img/a/7.png", image.p);
        // For p 87 the r field is read as the given number, 2.
        assertEquals(2, ((DollStateMessage) parse("{\"p\":87,\"r\":2,\"d\":0}")).r);
    }
}
