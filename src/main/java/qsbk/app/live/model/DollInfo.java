package qsbk.app.live.model;

import java.io.Serializable;

/**
 * The doll of a room (doll_detail of a stream).
 */
public class DollInfo implements Serializable {
    // diamonds given back by the last won game
    public static int mBackDiamondNum;

    /**
     * The static mBackDiamondNum is shared process-wide and overwritten on each won result.
     */
    public int doll_play_pay;
    public int doll_status;
    public String doll_name;
    public String doll_pic;
}
