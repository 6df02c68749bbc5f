package qsbk.app.live.model;

/**
 * The online count of the room.
 */
public class OnlineCountMessage extends LiveMessage {
    /**
     * setOnlineUserCount stores c and shows it with the num_people string.
     */
    public long c;
}
