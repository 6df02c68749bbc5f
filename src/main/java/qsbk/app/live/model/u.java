package qsbk.app.live.model;

/**
 * A play of the claw game (m: 1 to play).
 */
public class u extends y {
    public int m;
}
