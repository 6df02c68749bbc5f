package qsbk.app.live.model;

/**
 * Fields every chat room message shares: the type p.
 */
public class BaseChatModel {
    /**
     * onSocketMessage switches on this; the LiveMessage.TYPE_ constants are its values.
     */
    public int p;
}
