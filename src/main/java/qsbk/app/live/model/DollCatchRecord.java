/*
 * Is Serializable so a list of records can be put into an Intent or Bundle.
 */
package qsbk.app.live.model;

import java.io.Serializable;

import qsbk.app.core.model.User;

/**
 * 抓娃娃记录：谁在什么时候抓中（time 为秒）
 */
public class DollCatchRecord implements Serializable {
    public User user;
    public long time;
}
