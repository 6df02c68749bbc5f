/*
 * Decodes live-room websocket frames into typed message objects for a BaseWebSocketClient
 * subclass. attach stores the activity through the base class, along with a map of image URL
 * templates. parseMessage reads each payload twice: first as BaseChatModel to get its numeric
 * type, then as the class chosen for that type. It then fills image and avatar templates by
 * replacing "$" with the value the message carried. createHeartBeatMessage supplies the keep-alive
 * message, built from the current user's origin.
 */
package qsbk.app.live.a;

import android.text.TextUtils;

import java.io.IOException;
import java.util.Map;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppSession;
import qsbk.app.core.utils.websocket.BaseWebSocketClient;
import qsbk.app.live.model.BaseChatModel;
import qsbk.app.live.model.OnlineCountMessage;
import qsbk.app.live.model.ae;
import qsbk.app.live.model.ag;
import qsbk.app.live.model.MicConnectMessage;
import qsbk.app.live.model.RoomCloseMessage;
import qsbk.app.live.model.d;
import qsbk.app.live.model.CommentMessage;
import qsbk.app.live.model.n;
import qsbk.app.live.model.p;
import qsbk.app.live.model.DollStateMessage;
import qsbk.app.live.model.DollPlayMessage;
import qsbk.app.live.model.ImageMessage;
import qsbk.app.live.model.ImageContent;
import qsbk.app.live.model.LiveMessage;

public class LiveWebSocketClient extends BaseWebSocketClient {

    public static LiveWebSocketClient create() {
        return new LiveWebSocketClient();
    }

    /**
     * Maps a template key taken from a message to a pattern containing "$". For example, the
     * pattern "img/$.png" with the value "abc" gives "img/abc.png".
     */
    protected Map<String, String> mImageTemplateMap;

    /**
     * parseMessage calls get on this map for every message that has a non-empty avatar, so a
     * non-null map must be attached before frames are parsed.
     */
    public void attach(final BaseActivity activity, Map<String, String> imageTemplateMap) {
        super.attach(activity);
        this.mImageTemplateMap = imageTemplateMap;
    }

    @Override
    public void connect(final String address) {
        // Adds nothing to the base connect; the address is passed through unchanged.
        super.connect(address);
    }

    @Override
    protected String getTag() {
        return "live";
    }

    @Override
    protected Object parseMessage(byte[] payload) throws IOException {
        LiveMessage model = null;
        // If this first read returns null, no switch runs and the method returns null.
        BaseChatModel mBaseChatModel = mObjectMapper.readValue(payload, BaseChatModel.class);
        if (mBaseChatModel != null) {
            // The switch picks the target class from the type read in the first pass, and the
            // second read parses the whole payload again into that class.
            switch (mBaseChatModel.p) {
                case 91:
                    model = mObjectMapper.readValue(payload, ImageMessage.class);
                    // The cast assumes every ImageMessage carries ImageContent. content.p is
                    // rewritten only when content.t and content.p are non-empty and content.t maps
                    // to a non-empty template. String.replace substitutes every "$" in that
                    // template.
                    ImageContent content = (ImageContent) model.getLiveMessageContent();
                    if (content != null) {
                        if (!TextUtils.isEmpty(content.t) && !TextUtils.isEmpty(content.p)) {
                            String template = mImageTemplateMap.get(content.t);
                            if (!TextUtils.isEmpty(template) && !TextUtils.isEmpty(content.p)) {
                                content.p = template.replace("$", content.p);
                            }
                        }
                    }
                    break;

                case LiveMessage.TYPE_ONLINE_COUNT:
                    model = mObjectMapper.readValue(payload, OnlineCountMessage.class);
                    break;

                case 89:
                    model = mObjectMapper.readValue(payload, p.class);
                    break;

                case LiveMessage.TYPE_CLOSE:
                    model = mObjectMapper.readValue(payload, RoomCloseMessage.class);
                    break;

                case 14:
                    model = mObjectMapper.readValue(payload, qsbk.app.live.model.b.class);
                    break;
                case LiveMessage.TYPE_COMMENT:
                    model = mObjectMapper.readValue(payload, CommentMessage.class);
                    break;
                case LiveMessage.TYPE_MIC_START:
                case LiveMessage.TYPE_MIC_END:
                    model = mObjectMapper.readValue(payload, MicConnectMessage.class);
                    break;
                case 22:
                    model = mObjectMapper.readValue(payload, ae.class);
                    break;
                case 24:
                    model = mObjectMapper.readValue(payload, d.class);
                    break;
                case 19:
                    model = mObjectMapper.readValue(payload, n.class);
                    break;
                case 9:
                    model = mObjectMapper.readValue(payload, ag.class);
                    break;
                case LiveMessage.TYPE_HEART_BEAT:
                    model = mObjectMapper.readValue(payload, qsbk.app.live.model.l.class);
                    break;
                case LiveMessage.TYPE_DOLL_PLAY:
                    model = mObjectMapper.readValue(payload, DollPlayMessage.class);
                    break;
                // Three type values share DollStateMessage.
                case 86:
                case LiveMessage.TYPE_DOLL_RESULT:
                case 88:
                    model = mObjectMapper.readValue(payload, DollStateMessage.class);
                    break;
                // These listed values, like the default branch, map to qsbk.app.live.model.l, the
                // same class used for TYPE_HEART_BEAT. So an unlisted type still yields a message
                // object instead of null.
                case 5:
                case 7:
                case 8:
                case 10:
                case 12:
                case 17:
                case 23:
                case 25:
                case 27:
                case 28:
                    model = mObjectMapper.readValue(payload, qsbk.app.live.model.l.class);
                    break;
                default:
                    model = mObjectMapper.readValue(payload, qsbk.app.live.model.l.class);
                    break;
            }
            // Applies to every message type. If the avatar's template key maps to nothing or to an
            // empty string, the avatar is kept as received; otherwise "$" in the template is
            // replaced by that avatar.
            if (model != null && !TextUtils.isEmpty(model.getUserAvatar())) {
                String template1 = mImageTemplateMap.get(model.getUserAvatarTemplate());
                if (!TextUtils.isEmpty(template1)) {
                    model.setUserAvatar(template1.replace("$", model.getUserAvatar()));
                }
            }
        }

        return model;
    }

    @Override
    protected Object createHeartBeatMessage() {
        // The user origin is read from the AppSession singleton each time a heartbeat is built, so
        // it reflects the user signed in at that moment.
        return LiveMessage.createHeartBeatMessage(AppSession.getInstance().getUserInfoProvider().getUserOrigin());
    }

}
