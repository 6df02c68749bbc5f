package qsbk.app.live.model;

/**
 * A message with an image (content x).
 */
public class w extends y {
    public x m;

    @Override
    public Object getLiveMessageContent() {
        return m;
    }
}
