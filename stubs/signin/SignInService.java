// Stand-in for the QQ, Weibo and account sign-in services (not served by any registry): asks the user to allow the
// sign-in and answers with that service's credentials for this device's user.
package signin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Mints credentials on the device: the first allowed sign-in per service name stores a random
 * openid in private preferences and reuses it later, while each token adds the current
 * milliseconds and expires 30 days later, in epoch seconds.
 */
public class SignInService {

    public interface Listener {
        void onComplete(String token, String openid, long expires);

        void onCancel();
    }

    public static void authorize(final Activity activity, final String sns, final Listener listener) {
        new AlertDialog.Builder(activity)
                .setMessage("允许使用 " + sns + " 帐号登录？")
                .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences sp = activity.getSharedPreferences("signin_standin", Context.MODE_PRIVATE);
                        String openid = sp.getString(sns, null);
                        if (openid == null) {
                            openid = sns + "-" + UUID.randomUUID().toString().replace("-", "");
                            sp.edit().putString(sns, openid).apply();
                        }
                        long expires = System.currentTimeMillis() / 1000 + 30 * 24 * 3600;
                        listener.onComplete(sns + "-token-" + openid + "-" + System.currentTimeMillis(), openid, expires);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onCancel();
                    }
                })
                .show();
    }
}
