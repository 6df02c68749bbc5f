/*
 * Base of every chat room message, holding the sender fields and the message type codes. The
 * factories set the type field p and the user id u on a new instance, and createDollMessage builds
 * a DollPlayMessage. Subclasses override getLiveMessageContent, which returns null here.
 */
package qsbk.app.live.model;

/**
 * A chat room message: the sender's id, name, avatar and avatar template key.
 */
public class LiveMessage extends BaseChatModel {
    /**
     * Values of p; LiveBaseActivity.onSocketMessage switches on them.
     */
    public static final int TYPE_COMMENT = 1;
    public static final int TYPE_ONLINE_COUNT = 11;
    public static final int TYPE_CLOSE = 13;
    public static final int TYPE_HEART_BEAT = 18;
    public static final int TYPE_MIC_START = 21;
    public static final int TYPE_MIC_END = 51;
    public static final int TYPE_DOLL_PLAY = 85;
    public static final int TYPE_DOLL_RESULT = 87;

    /**
     * u is the sender id; a and t are the avatar and its template key, read through getUserAvatar
     * and getUserAvatarTemplate.
     */
    public long u;
    public String n;
    public String a;
    public String t;

    public Object getLiveMessageContent() {
        return null;
    }

    public String getUserAvatar() {
        return a;
    }

    public String getUserAvatarTemplate() {
        return t;
    }

    public void setUserAvatar(String avatar) {
        a = avatar;
    }

    /**
     * Every factory goes through here, so each built message has p and u set.
     */
    private static LiveMessage create(LiveMessage message, int type, long userId) {
        message.p = type;
        message.u = userId;
        return message;
    }

    public static LiveMessage createCloseMessage(long userId) {
        return create(new LiveMessage(), TYPE_CLOSE, userId);
    }

    /**
     * The given origin becomes u.
     */
    public static LiveMessage createHeartBeatMessage(long origin) {
        return create(new LiveMessage(), TYPE_HEART_BEAT, origin);
    }

    /**
     * Example: createDollMessage(42, 1) gives a DollPlayMessage with p 85, u 42 and m 1.
     */
    public static LiveMessage createDollMessage(long userId, int play) {
        DollPlayMessage message = new DollPlayMessage();
        message.m = play;
        return create(message, TYPE_DOLL_PLAY, userId);
    }
}
