// Stand-in for the Xiaomi push SDK (not served by any registry): a message the push service delivers.
package com.xiaomi.mipush.sdk;

public class MiPushMessage {
    String content;
    String topic;
    String alias;

    public String getContent() {
        return content;
    }

    public String getTopic() {
        return topic;
    }

    public String getAlias() {
        return alias;
    }
}
