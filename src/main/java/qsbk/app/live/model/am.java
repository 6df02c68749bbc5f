package qsbk.app.live.model;

/**
 * The room is closed.
 */
public class am extends y {
}
