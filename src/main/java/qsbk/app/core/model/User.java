/*
 * A Gson-mapped user record whose isMe compares it with the signed-in user given by AppSession's
 * UserInfoProvider.
 */
package qsbk.app.core.model;

import java.io.Serializable;

import qsbk.app.core.utils.UserInfoProvider;
import qsbk.app.core.utils.AppSession;

/**
 * A user (Gson field names).
 */
public class User implements Serializable {
    public long id;
    public long origin;
    public long origin_id;
    public String headurl;
    public String name;
    public long nick_id;
    public String list_dec_url;
    public boolean is_follow;

    public long getOriginId() {
        return origin_id;
    }

    public long getOrigin() {
        return origin;
    }

    // Same origin and origin id as the signed-in user.
    public boolean isMe() {
        UserInfoProvider provider = AppSession.getInstance().getUserInfoProvider();
        // No provider, or a provider that reports no login, gives false; id is not compared, only
        // the origin pair.
        User me = provider != null && provider.isLogin() ? provider.getUser() : null;
        return me != null && me.origin == origin && me.origin_id == origin_id;
    }
}
