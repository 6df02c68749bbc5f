/*
 * Groups third-party service identifiers as string constants, one nested holder per service;
 * BaseBindActivity passes the WeChat id to the WeChat SDK.
 */
package qsbk.app.doll.a;

/**
 * 常量
 */
public class DollConstants {

    /**
     * 微信
     */
    public static class Wechat {
        public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    }

    /**
     * 小米推送
     */
    public static class MiPush {
        public static final String APP_ID = "YOUR_MIPUSH_APP_ID";
        public static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";
    }
}
