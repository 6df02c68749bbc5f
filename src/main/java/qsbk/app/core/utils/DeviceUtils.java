/*
 * Reads the app's version, update date, channel, Android id and OS release through the Application
 * context held by AppSession, so AppSession.init must have run first.
 */
package qsbk.app.core.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App and device info.
 */
public class DeviceUtils {

    private static PackageInfo getPackageInfo() {
        Context context = AppSession.getInstance().getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives an empty PackageInfo: versionCode 0, versionName null,
            // lastUpdateTime 0 (the epoch).
            return new PackageInfo();
        }
    }

    public static int getAPPVersionCode() {
        return getPackageInfo().versionCode;
    }

    public static String getAppVersion() {
        return getPackageInfo().versionName;
    }

    // Date of the installed build, ending with a separator for the device id that follows it.
    public static String getBuildTime() {
        // lastUpdateTime is the last install or update. It is formatted in the device's default
        // time zone; Locale.CHINA does not change the zone. The result is eight digits and an
        // underscore.
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date(getPackageInfo().lastUpdateTime)) + "_";
    }

    // The manifest's meta-data CHANNEL, else "official".
    public static String getChannel() {
        Context context = AppSession.getInstance().getAppContext();
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null && ai.metaData.get("CHANNEL") != null) {
                // String.valueOf, because a manifest meta-data value made only of digits is read
                // back as a number, not a String.
                return String.valueOf(ai.metaData.get("CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // fall through
        }
        return "official";
    }

    public static String getDeviceId() {
        return Settings.Secure.getString(AppSession.getInstance().getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
