package qsbk.app.live.model;

/**
 * Image content: template key t and value p.
 */
public class ImageContent {
    /**
     * Both stay unset when the JSON lacks them.
     */
    public String t;
    public String p;
}
