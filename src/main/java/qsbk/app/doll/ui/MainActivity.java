/*
 * Runs the main screen: it adds the doll list fragment, shows the signed-in user's avatar, and
 * offers avatar and settings buttons. The cached user in mUser is filled by getUserInfo from
 * AccountManager. A receiver for the force-logout action sets it to null, so the next onResume
 * reloads it. onResume also closes the screen through onBackPressed when there is no login. It
 * then polls the unread notice count after 500 ms and refreshes push binding and config after 5 s.
 * Leaving by hand needs two back presses within 2 seconds.
 */
package qsbk.app.doll.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.qiushibaike.statsdk.StatSDK;

import org.json.JSONObject;

import qsbk.app.core.model.User;
import qsbk.app.core.net.JsonCallback;
import qsbk.app.core.net.HttpRequester;
import qsbk.app.core.utils.AppSession;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.doll.DollUtils;
import qsbk.app.doll.AccountManager;
import qsbk.app.doll.R;
import qsbk.app.doll.receiver.PushHelper;

public class MainActivity extends qsbk.app.core.ui.base.BaseActivity implements View.OnClickListener {

    public static final int REQUEST_CODE_SETTING = 1000;

    private String mDollListTag = "doll_list";
    private SimpleDraweeView iv_avatar;
    private ImageView iv_setting;
    private User mUser;

    /**
     * Only drops the cached user and does not touch the avatar view; the next onResume sees null
     * and reloads it. Registered in initData and unregistered in onDestroy.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mUser = null;
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        iv_avatar = (SimpleDraweeView) $(R.id.iv_avatar);
        iv_setting = (ImageView) $(R.id.iv_setting);

        getUserInfo();

        iv_avatar.setOnClickListener(this);
        iv_setting.setOnClickListener(this);
    }

    /**
     * Reads the current account every time; with no user the avatar loader is given a null url.
     */
    private void getUserInfo() {
        mUser = AccountManager.getInstance().getUser();
        if (mUser != null) {
            DollUtils.loadAvatar(iv_avatar, mUser.headurl);
        } else {
            DollUtils.loadAvatar(iv_avatar,null);
        }
    }

    @Override
    protected void initData() {
        // The tag lets the list fragment be looked up by name later; commitAllowingStateLoss lets
        // the add go through even if the activity state has already been saved.
        getSupportFragmentManager().beginTransaction().add(R.id.container, new DollListFragment(), mDollListTag).commitAllowingStateLoss();

        // The version check is delayed by 1500 ms.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DollUtils.checkVersionUpdate(MainActivity.this, false);
            }
        }, 1500);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("qsbk.app.FORCE_LOGOUT");

        //注册广播接收者
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_avatar: { //打开个人中心
                DollUtils.toUserPage(MainActivity.this, mUser);
            }
            break;
            case R.id.iv_setting: { //打开设置界面
                // The unread dot is hidden as soon as settings opens; only onLoadMessageUnreadData
                // shows it again, when the count is above zero.
                findViewById(R.id.view_unread).setVisibility(View.GONE);
                DollUtils.toSetting(MainActivity.this, REQUEST_CODE_SETTING);
            }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The avatar is reloaded only when the settings screen returns RESULT_OK; other results
        // keep the cached user.
        if (requestCode == REQUEST_CODE_SETTING && resultCode == RESULT_OK) {
            getUserInfo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A non-null mUser is kept as is, so account changes only show after the receiver clears
        // it or settings returns OK.
        if (mUser == null) {
            getUserInfo();
        }

        // Setting firstClickTime to now makes onBackPressed see a gap near 0 ms, which is not over
        // 2000. It therefore takes the exit path at once instead of showing the press-again toast.
        final boolean hasToken = DollUtils.isLogin();
        if (!hasToken) {
            firstClickTime = System.currentTimeMillis();
            onBackPressed();
        }

        // These delayed tasks are scheduled on every resume, not only the first.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoadMessageUnreadData();
            }
        }, 500);

        postDelayed(new Runnable() {
            @Override
            public void run() {
                PushHelper.toBindPushIfNot();
                ConfigInfoUtil.instance().updateConfigInfo();
            }
        }, 5000);
    }

    private void onLoadMessageUnreadData() {
        if (DollUtils.isLogin()) {
            HttpRequester.getInstance().get("https://api.doll-service.example/v1/doll/notice/unread", new JsonCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    // optInt gives 0 when count is missing. The value is stored even when zero,
                    // but this callback only ever makes the dot visible and never hides it.
                    int count = response.optInt("count");
                    PreferenceUtils.instance().putInt("message_unread", count);
                    if (count > 0) {
                        findViewById(R.id.view_unread).setVisibility(View.VISIBLE);
                    }
                }
            }, "message_unread", true);
        }
    }

    /**
     * 上次点击back的时间
     */
    private long firstClickTime = 0;

    @Override
    public void onBackPressed() {
        long secondClickTime = System.currentTimeMillis();
        // Example: with firstClickTime 0, a press at 10,000 ms gives 10,000 > 2000. That shows the
        // toast and stores 10,000; a press at 11,500 ms gives 1,500, so the app exits.
        if (secondClickTime - firstClickTime > 2000) {
            ToastUtils.Short(getString(R.string.main_press_once_moce_quit));
            firstClickTime = secondClickTime;
            return;
        } else {
            Fresco.getImagePipeline().clearMemoryCaches();
            StatSDK.forceReport(MainActivity.this);
            // Exit waits 500 ms after clearing the image memory cache and forcing the stats
            // report. When the session is marked for restart the process is killed; otherwise the
            // activity just finishes.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (AppSession.getInstance().isRestart()) {
                        System.exit(0); // 需要重启的静默杀死进程
                    } else {
                        System.gc();
                        finish();
                    }
                }
            }, 500);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    protected boolean isNeedImmersiveStatusBar() {
        return true;
    }

    @Override
    protected int getImmersiveStatusBarColor() {
        return R.color.color_primary;
    }
}
