package qsbk.app.doll.a;

/**
 * 常量
 */
public class b {

    /**
     * 微信
     */
    public static class c {
        public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    }
}
