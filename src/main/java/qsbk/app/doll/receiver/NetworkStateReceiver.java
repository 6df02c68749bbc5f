/*
 * Reacts to connectivity broadcasts by showing a short mobile-data toast when the active network
 * changes to a connection other than WiFi while the app is in the foreground.
 */
package qsbk.app.doll.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import qsbk.app.core.utils.NetworkUtils;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.doll.R;
import qsbk.app.doll.DollUtils;

public class NetworkStateReceiver extends BroadcastReceiver {
    private static final int NO_CONNECTION_TYPE = -1;
    /**
     * Static, so it keeps the last seen network type across broadcasts for the life of the
     * process. -1 means no active network.
     */
    private static int sLastType = NO_CONNECTION_TYPE;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = cm.getActiveNetworkInfo();
        
        int type = NO_CONNECTION_TYPE;
        if (mNetworkInfo != null)
            type = mNetworkInfo.getType();
        
        // Repeated broadcasts for the same type are ignored, so the toast shows once per change
        // (for example WiFi to mobile), not on every event.
        if (sLastType == type)
            return;
        
        sLastType = type;
        
        String name  = NetworkUtils.getInstance().getNetworkDetailType();
        // The name comes from NetworkUtils rather than from the broadcast's NetworkInfo.
        if(name != null && !name.equals("WiFi") && NetworkUtils.getInstance().isNetworkAvailable()) {
        	if (!DollUtils.isBackground(context))
        		ToastUtils.Short(R.string.netstate_mobile);
        }
    }
}
