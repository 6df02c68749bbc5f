package qsbk.app.live.model;

/**
 * A play of the claw game (m: 1 to play).
 */
public class DollPlayMessage extends LiveMessage {
    /**
     * LiveMessage.createDollMessage fills this and sets p to TYPE_DOLL_PLAY, 85.
     */
    public int m;
}
