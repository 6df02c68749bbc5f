/*
 * Adds the comment text m and returns it as this message's content.
 */
package qsbk.app.live.model;

/**
 * A comment.
 */
public class CommentMessage extends LiveMessage {
    public String m;

    @Override
    public Object getLiveMessageContent() {
        return m;
    }
}
