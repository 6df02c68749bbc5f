package qsbk.app.live.model;

/**
 * A message with an image (content x).
 */
public class ImageMessage extends LiveMessage {
    public ImageContent m;

    /**
     * Returns an ImageContent, so the String cast done for comments must not reach this type.
     */
    @Override
    public Object getLiveMessageContent() {
        return m;
    }
}
