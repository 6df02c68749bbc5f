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

    /**
     * 小米推送
     */
    public static class d {
        public static final String APP_ID = "YOUR_MIPUSH_APP_ID";
        public static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";
    }
}
