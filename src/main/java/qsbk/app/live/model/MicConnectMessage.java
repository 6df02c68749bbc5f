package qsbk.app.live.model;

/**
 * Mic connection start (21: channel ch, uid id) or end (51).
 */
public class MicConnectMessage extends LiveMessage {
    /**
     * A start is ignored while a mic is already connecting or when ch is empty.
     */
    public String ch;
    public int id;
}
