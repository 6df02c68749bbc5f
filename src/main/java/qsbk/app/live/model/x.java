package qsbk.app.live.model;

/**
 * Image content: template key t and value p.
 */
public class x {
    public String t;
    public String p;
}
