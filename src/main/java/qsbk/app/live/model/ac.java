package qsbk.app.live.model;

/**
 * The online count of the room.
 */
public class ac extends y {
    public long c;
}
