/*
 * Holds one static reference to the activity that is currently live, so other code can switch it
 * into stopped mode without holding the activity.
 */
package qsbk.app.live.ui.a;

import qsbk.app.live.ui.LiveBaseActivity;

/**
 * 用来设置正在直播的activity的类
 */
public class LivingActivityHolder {
    private static LiveBaseActivity mCurrentLivingActivity;

    public static void setLivingActivity(LiveBaseActivity activity) {
        mCurrentLivingActivity = activity;
    }

    //设置直播间为停播模式
    public static void setStopLive() {
        // Does nothing until setLivingActivity has stored a non-null activity.
        if (mCurrentLivingActivity != null)
            mCurrentLivingActivity.setStopLive();
    }
}
