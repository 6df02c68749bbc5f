package qsbk.app.live.model;

/**
 * The room is closed.
 */
public class RoomCloseMessage extends LiveMessage {
}
