/*
 * Fills the about screen's version text with app version, build code, build time, device id, the
 * signed-in user's origin id and origin, and the channel. Ten quick taps on that text open
 * NetworkConfigActivity, and a long press copies it to the clipboard.
 */
package qsbk.app.doll.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.model.User;
import qsbk.app.core.utils.AppSession;
import qsbk.app.core.utils.DeviceUtils;
import qsbk.app.doll.AccountManager;
import qsbk.app.doll.R;
import qsbk.app.live.ui.NetworkConfigActivity;

public class SettingAboutActivity extends BaseActivity {

    private TextView tvVersion;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting_about;
    }

    @Override
    protected void initView() {
        setUp();
        tvVersion = (TextView) $(R.id.tv_version);

        tvVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap series restarts at 1 when more than 500 ms passed since the last tap or
                // 5000 ms since its first tap. Example: taps 300 ms apart reach 10 at 2700 ms and
                // open the config screen, and the count goes back to 0.
                long currentTime = System.currentTimeMillis();
                iconClickTimes++;
                if(iconClickTimes == 1){
                    iconStartClickTime = currentTime;
                }
                if(currentTime - iconLastClickTime > 500 || currentTime - iconStartClickTime > 5000){
                    iconClickTimes = 1;
                    iconStartClickTime = currentTime;
                }

                if(iconClickTimes >= 10){
                    iconClickTimes = 0;
                     startActivity(new Intent(getActivity(),NetworkConfigActivity.class));
                }
                iconLastClickTime = currentTime;
            }
        });

        tvVersion.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AppSession.copyToClipboard(getActivity(), tvVersion.getText().toString());
                // Returning false leaves the long press unconsumed, so the release can also count
                // as a click in the tap series.
                return false;
            }
        });
    }

    /**
     * Tap-series state shared by the click listener: the count, the last tap time and the start of
     * the series.
     */
    private int iconClickTimes = 0;
    private long iconLastClickTime = 0;
    private long iconStartClickTime = 0;

    @Override
    protected void initData() {
        //version
        String version = DeviceUtils.getAppVersion() + "(Build " + DeviceUtils.getAPPVersionCode() + ")";
        String buildTime = DeviceUtils.getBuildTime();
        String channel = DeviceUtils.getChannel();

        StringBuffer s = new StringBuffer();
        s.append("V ").append(version);
        // Build time and device id are joined with no separator. The origin id and origin are
        // added only when a user is signed in, and the channel always comes last after an
        // underscore.
        s.append("\n").append(buildTime).append(DeviceUtils.getDeviceId());
        User profile = AccountManager.getInstance().getUser();
		if (profile != null) {
			s.append("_").append(profile.getOriginId()).append("_").append(profile.getOrigin());
		}
        s.append("_").append(channel);
        tvVersion.setText(s.toString());
    }

}
