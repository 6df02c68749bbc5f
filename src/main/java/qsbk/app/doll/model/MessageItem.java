/*
 * Holds one notification message parsed by Gson: its sender, time, text and a redirect target with
 * extra data.
 */
package qsbk.app.doll.model;

import qsbk.app.core.model.User;

/**
 * 消息通知(Gson 字段名)
 */
public class MessageItem {
    public User user;
    public long time;
    public String cont;
    public String redirect_type;
    public String redirect_title;
    public String extra;
    public String redirect_id;

    public User getUser() {
        return user;
    }
}
