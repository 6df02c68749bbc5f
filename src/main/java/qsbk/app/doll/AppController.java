/*
 * The application entry point. onCreate keeps the instance for static access, initializes
 * AppSession with itself, starts Fresco, and installs a UserInfoProvider that maps the library's
 * requests onto this app's activities and AccountManager. It registers MiPush last. AppSession is
 * initialized first because PreferenceUtils, and so AccountManager, takes its context from
 * AppSession. Also offers Fresco hierarchy builders, including one with the top corners rounded.
 */
package qsbk.app.doll;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.xiaomi.mipush.sdk.MiPushClient;

import billing.PayService;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.core.utils.UserInfoProvider;
import qsbk.app.core.utils.AppSession;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.utils.ScreenUtils;
import qsbk.app.doll.a.DollConstants;
import qsbk.app.doll.ui.MainActivity;
import qsbk.app.doll.ui.MessageActivity;
import qsbk.app.live.ui.LivePullActivity;

public class AppController extends Application {

    private static AppController sInstance;

    public static AppController getInstance() {
        return sInstance;
    }

    public static Context getAppContext() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getAppContext(), which AccountManager.logout uses, is non-null for
        // everything that runs later.
        sInstance = this;
        // Must run before anything calls PreferenceUtils.instance(), which reads the app context
        // from AppSession.
        AppSession.getInstance().init(this);
        // Fresco is initialized before any drawee view can be inflated.
        Fresco.initialize(this);
        AppSession.getInstance().setUserInfoProvider(new UserInfoProvider() {
            @Override
            public void toLive(Activity activity, CommonVideo video) {
                Intent intent = new Intent(activity, LivePullActivity.class);
                // This overload passes the whole video as "live"; the other passes a user id and
                // source instead.
                intent.putExtra("live", video);
                activity.startActivity(intent);
            }

            @Override
            public void toLive(Activity activity, String userId, long source) {
                Intent intent = new Intent(activity, LivePullActivity.class);
                intent.putExtra("liveUserId", userId);
                intent.putExtra("liveUserSource", source);
                activity.startActivity(intent);
            }

            @Override
            public void toMain(Activity activity) {
                activity.startActivity(new Intent(activity, MainActivity.class));
            }

            @Override
            public void toPay(Activity activity, int requestCode) {
                // When PayService.pay returns false, a pay_unpaid toast shows; requestCode goes to
                // the pay call.
                if (!PayService.pay(activity, requestCode)) {
                    ToastUtils.Short(R.string.pay_unpaid);
                }
            }

            @Override
            public void toConversation(Activity activity, String type, String extra) {
                // type and extra are not forwarded; this opens MessageActivity.
                activity.startActivity(new Intent(activity, MessageActivity.class));
            }

            @Override
            public void setBalance(long balance) {
                AccountManager.getInstance().setBalance(balance);
            }

            @Override
            public long getUserOrigin() {
                User user = AccountManager.getInstance().getUser();
                // 0 when no user is stored; getUserId does the same.
                return user != null ? user.getOrigin() : 0;
            }

            @Override
            public long getUserId() {
                User user = AccountManager.getInstance().getUser();
                return user != null ? user.id : 0;
            }

            @Override
            public boolean isLogin() {
                return AccountManager.getInstance().isLogin();
            }

            @Override
            public User getUser() {
                return AccountManager.getInstance().getUser();
            }
        });
        // Registers push with the app id and key constants from DollConstants.MiPush.
        MiPushClient.registerPush(this, DollConstants.MiPush.APP_ID, DollConstants.MiPush.APP_KEY);
    }

    public Drawable getTransparentOverlayDrawable() {
        return new ColorDrawable(Color.TRANSPARENT);
    }

    public Drawable getAvatarPlaceholderDrawable() {
        return getResources().getDrawable(R.drawable.avatar_default);
    }

    public GenericDraweeHierarchyBuilder getGenericDraweeHierarchyBuilder() {
        // Images fade in over 300 ms and are center-cropped.
        return new GenericDraweeHierarchyBuilder(getResources())
                .setFadeDuration(300)
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
    }

    public GenericDraweeHierarchyBuilder getGenericDraweeHierarchyTopRoundingBuilder() {
        // 8 dp at density 3 is 24 px. fromCornersRadii takes top-left, top-right, bottom-right,
        // bottom-left, so only the top corners round.
        float radius = ScreenUtils.dp2Px(8);
        return getGenericDraweeHierarchyBuilder()
                .setRoundingParams(RoundingParams.fromCornersRadii(radius, radius, 0, 0));
    }
}
