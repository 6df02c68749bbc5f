package qsbk.app.live.model;

/**
 * A comment.
 */
public class h extends y {
    public String m;

    @Override
    public Object getLiveMessageContent() {
        return m;
    }
}
