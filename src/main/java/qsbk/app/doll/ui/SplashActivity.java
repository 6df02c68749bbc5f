/*
 * Routes app start to the home screen or the login screen, then closes itself.
 */
package qsbk.app.doll.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import qsbk.app.doll.DollUtils;

/**
 * 启动页：已登录进入首页，否则进入登录页
 */
public class SplashActivity extends Activity {

    private Handler mHandler = new Handler();

    private Runnable mNext = new Runnable() {
        @Override
        public void run() {
            // DollUtils.isLogin alone decides between MainActivity and LoginActivity.
            startActivity(new Intent(SplashActivity.this, DollUtils.isLogin() ? MainActivity.class : LoginActivity.class));
            finish();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The flag lets other code tell whether this screen is in front.
        DollUtils.isTopSplashActivity = true;
        // Posting defers navigation until onResume has returned.
        mHandler.post(mNext);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DollUtils.isTopSplashActivity = false;
        // Leaving before the posted runnable runs cancels it, so no screen is opened from the
        // background.
        mHandler.removeCallbacks(mNext);
    }
}
