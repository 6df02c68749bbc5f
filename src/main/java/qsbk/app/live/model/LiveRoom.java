/*
 * Holds a live room's status under the field name room_status.
 */
package qsbk.app.live.model;

public class LiveRoom {
    public LiveRoomStatus room_status;
}
