package qsbk.app.live.model;

/**
 * Fields follow JSON key names.
 */
public class LiveRoomStatus {
    // 0: the live has ended
    public int status;
}
