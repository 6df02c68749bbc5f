package qsbk.app.core.utils;

import android.app.Activity;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;

/**
 * What the library asks of the app about its user and screens; the app sets it with
 * {@link AppSession#setUserInfoProvider(UserInfoProvider)} at start.
 */
public interface UserInfoProvider {

    void toLive(Activity activity, CommonVideo video);

    void toLive(Activity activity, String userId, long source);

    void toMain(Activity activity);

    void toPay(Activity activity, int requestCode);

    void toConversation(Activity activity, String type, String extra);

    /**
     * The library passes the new balance so the app can store it.
     */
    void setBalance(long balance);

    long getUserOrigin();

    /**
     * The app's implementation returns 0 for both id and origin when no user is stored.
     */
    long getUserId();

    boolean isLogin();

    User getUser();
}
