package qsbk.app.live.model;

/**
 * The claw game's state; type 87 is the result r (1 won, 2 lost) with d diamonds given back.
 */
public class DollStateMessage extends LiveMessage {
    /**
     * onDollResult copies d into DollInfo.mBackDiamondNum only when r is 1.
     */
    public int r;
    public int d;
}
