package qsbk.app.doll.a;

/**
 * 常量
 */
public class b {

    /**
     * 微信
     */
    public static class c {
        public static final String APP_ID = "wx7d0c0e1a5b3f9d21";
    }
}
