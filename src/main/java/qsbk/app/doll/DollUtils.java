/*
 * Static helpers for the doll app that load images and avatars into Fresco drawee views, validate
 * URL strings, start app screens, detect foreground state and run the version-update check. Every
 * image loader builds a drawee hierarchy first and then sets a URI, but only after isValidURI
 * accepts the string; otherwise a transparent or default-avatar image is shown. The static
 * isTopSplashActivity flag is shared state that changes what isBackground reports.
 * checkVersionUpdate keeps its remind-later time and pending-update flag in PreferenceUtils, so
 * the dialog is not shown again until a day has passed unless forced.
 */
package qsbk.app.doll;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.qiushibaike.statsdk.StatSDK;
import com.tencent.bugly.beta.Beta;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.model.User;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppSession;
import qsbk.app.core.utils.DeviceUtils;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.widget.DialogFragment;
import qsbk.app.core.widget.SimpleDialog;
import qsbk.app.doll.net.DollWebActivity;
import qsbk.app.doll.net.update.UpdateService;
import qsbk.app.doll.ui.LoginActivity;
import qsbk.app.doll.ui.SettingActivity;
import qsbk.app.doll.ui.SplashActivity;
import qsbk.app.doll.ui.UserPageActivity;

public class DollUtils {
    public static final String RES_PATH = "res:///";
    /**
     * When true, isBackground on API levels above 20 reports background even if this app's package
     * holds the foreground process, so the splash screen does not count as being in the
     * foreground.
     */
    public static boolean isTopSplashActivity = false;
    /**
     * Built through getResPath, so Fresco loads the bundled default avatar drawable as a resource
     * URI; used as the fallback when an avatar URL is rejected or loading throws.
     */
    public static Uri getAvatarDefault() {
        return getResPath(R.drawable.avatar_default);
    }
    public static Uri getResPath(int id) {
        return Uri.parse(RES_PATH + id);
    }
    /**
     * Uses the dark placeholder and no rounded corners, with useTime -1 reported if the URL is
     * rejected.
     */
    public static void loadImage(SimpleDraweeView drawee, String feedImg) {
        loadImage(drawee, feedImg, true);
    }

    public static void loadImage(SimpleDraweeView drawee, String feedImg, boolean useDarkDefault) {
        loadImage(drawee, feedImg, -1, false, useDarkDefault);
    }
    /**
     * The placeholder is a fixed dark solid color or the shared transparent overlay, and
     * cornerEnabled picks the top-rounding builder. An invalid URL clears the view to a
     * transparent color resource and logs a "video_error_image" stat event that carries the
     * rejected string and useTime.
     */
    public static void loadImage(SimpleDraweeView drawee, String feedImg, long useTime, boolean cornerEnabled, boolean useDarkDefault) {
        Drawable placeholder = null;
        if(useDarkDefault) {
            int color = Color.rgb(35,35,46);
            placeholder = new ColorDrawable(color);
        } else {
            placeholder = AppController.getInstance().getTransparentOverlayDrawable();
        }

        GenericDraweeHierarchyBuilder builder;
        if (cornerEnabled) {
            builder = AppController.getInstance().getGenericDraweeHierarchyTopRoundingBuilder();
        } else {
            builder = AppController.getInstance().getGenericDraweeHierarchyBuilder();
        }

        // The placeholder has to be set before build(), because the hierarchy captures the
        // builder's state at that moment.
        builder.setPlaceholderImage(placeholder);
        drawee.setHierarchy(builder.build());
        if(isValidURI(feedImg)) {
	        Uri uri = Uri.parse(feedImg);
	        drawee.setImageURI(uri);
        } else {
            drawee.setImageResource(R.color.transparent);
            StatSDK.onEvent(AppController.getAppContext(), "video_error_image", feedImg, Long.toString(useTime), "", "");
        }
    }

    public static void loadAvatar(SimpleDraweeView draweeView, String pictureUrl) {
        loadAvatar(draweeView, pictureUrl, true);
    }

    /**
     * Not circular, so a positive roundingRadius rounds all corners; 0 or less leaves the corners
     * square.
     */
    public static void loadAvatar(SimpleDraweeView draweeView, String pictureUrl, int roundingRadius) {
        loadAvatar(draweeView, pictureUrl, AppController.getInstance().getTransparentOverlayDrawable(), AppController.getInstance().getAvatarPlaceholderDrawable(),false, roundingRadius);
    }

    public static void loadAvatar(SimpleDraweeView draweeView, String pictureUrl, boolean circle) {
        loadAvatar(draweeView, pictureUrl, AppController.getInstance().getTransparentOverlayDrawable(), circle);
    }

    public static void loadAvatar(SimpleDraweeView draweeView, String pictureUrl, Drawable placeHolder) {
        loadAvatar(draweeView, pictureUrl, placeHolder, true);
    }

    public static void loadAvatar(SimpleDraweeView draweeView, String pictureUrl, Drawable placeHolder, boolean circle) {
        loadAvatar(draweeView, pictureUrl, placeHolder, AppController.getInstance().getAvatarPlaceholderDrawable(), circle);
    }

    /**
     * Drops the query string so the bare image URL is requested, e.g. "a.jpg?w=100" becomes
     * "a.jpg". The fallback is a solid color from R.color.color_FDCB32 rather than the default
     * avatar drawable, and the image is not circular.
     */
    public static void loadLargeAvatar(SimpleDraweeView draweeView, String pictureUrl) {
        if(!TextUtils.isEmpty(pictureUrl)){
            int firstIndex = pictureUrl.indexOf("?");
            if (firstIndex != -1){
                pictureUrl = pictureUrl.substring(0, firstIndex);
            }
        }

        Drawable placeHolder = AppController.getInstance().getTransparentOverlayDrawable();
        Drawable defaultHolder = new ColorDrawable(AppController.getAppContext().getResources().getColor(R.color.color_FDCB32));
        loadAvatar(draweeView, pictureUrl, placeHolder, defaultHolder, false);
    }

    public static void loadAvatar(SimpleDraweeView draweeView, String pictureUrl, Drawable placeHolder, Drawable defaultHolder, boolean circle) {
        loadAvatar(draweeView, pictureUrl, placeHolder, defaultHolder, circle, 0);
    }

    /**
     * Main avatar loader that the other overloads funnel into. placeHolder is set as the overlay
     * drawn above the image, while defaultHolder is what shows until the image arrives. circle
     * takes precedence over roundingRadius, and any exception while building falls back to the
     * default avatar URI.
     */
    public static void loadAvatar(SimpleDraweeView draweeView, String pictureUrl, Drawable placeHolder, Drawable defaultHolder, boolean circle, int roundingRadius) {
        Context context = AppController.getAppContext();
        try {
            GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(context.getResources());
            builder.setFadeDuration(300)
                    .setOverlay(placeHolder)
                    .setPlaceholderImage(defaultHolder)
                    .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            if(circle) {
                builder.setRoundingParams(RoundingParams.asCircle());
            } else if (roundingRadius > 0) {
                builder.setRoundingParams(RoundingParams.fromCornersRadius(roundingRadius));
            }

            draweeView.setHierarchy(builder.build());
            if(isValidURI(pictureUrl)) {
                draweeView.setImageURI(Uri.parse(pictureUrl));
            } else {
                // A rejected URL still loads something: the bundled default avatar, shown inside
                // the hierarchy configured above.
                draweeView.setImageURI(getAvatarDefault());
            }
        }catch(Exception ex) {
            ex.printStackTrace();
            draweeView.setImageURI(getAvatarDefault());
        }
    }

    /**
     * 校验是否合法的 URI
     *
     */
    public static boolean isValidURI(String uri) {

        // A string is rejected outright when it is null or empty, contains a space or newline, or
        // Uri.parse finds no scheme, meaning no colon before any '/', '?' or '#'.
        if (uri == null || uri.length() == 0 || uri.indexOf(' ') >= 0
                || uri.indexOf('\n') >= 0 || Uri.parse(uri).getScheme() == null) {
            return false;
        }

        //请求字符串里面如果没有协议冒号（包括数字 ip）， 则至少包含一个 小数点 并且小数点在末尾之前 xxxx.xx
        if (uri.indexOf('.') > uri.length() - 3) {
            return false;
        }

        int colonIndex = uri.indexOf(':');
        if (uri.indexOf('.') < 0 && colonIndex < 0) {
            return false;
        }

        // The dot's position relative to the colon decides whether the colon is read as a port
        // separator or as the end of a scheme.
        if (colonIndex >= 0) {
            // 协议冒号部分存在
            if (uri.indexOf('.') >= 0 && uri.indexOf('.') <= colonIndex) {
                // .在:的前面，例如 abc.com:30这种类型
                if (colonIndex >= uri.length() - 2) {
                    // :xx 类型错误如果：后面小于两位
                    return false;
                }

                // 如果全数字，则判定为 端口号部分
                for (int i = colonIndex + 1; i < colonIndex + 3; ++i) {
                    char c = uri.charAt(i);
                    if (c < '0' || c > '9') {
                        return false;
                    }
                }
            } else {
                // :在.的前面, 例如 http://e.abc.com 类型
                for (int i = 0; i < colonIndex; ++i) {
                    char c = uri.charAt(i);
                    if (c < 'a' || c > 'z') {
                        if (c < 'A' || c > 'Z') {
                            return false;
                        }
                    }
                }
            }
        }


        return true;
    }

    /**
     *  判断用户是否已经登录
     */
    public static boolean isLogin() {
        return AccountManager.getInstance().isLogin();
    }

    /**
     * 打开登录界面
     *
     * @param activity
     */
    public static void toLogin(Activity activity) {
        toLogin(activity, -1);
    }

    /**
     * 打开登录界面
     *
     * @param activity
     * @param requestCode
     */
    public static void toLogin(Activity activity, int requestCode) {
        if (!AppSession.isFastDoubleClick()) {
            Intent intent = new Intent();
            intent.setClass(activity, LoginActivity.class);
            if (requestCode >= 0) {
                activity.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivity(intent);
            }
        }
    }

    public static void toSetting(Activity activity, int requestCode) {
        if (!AppSession.isFastDoubleClick()) {
            Intent intent = new Intent();
            intent.setClass(activity, SettingActivity.class);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 打开个人中心页面
     *
     * @param context
     * @param user
     */
    public static void toUserPage(Activity context, User user) {
        toUserPage(context, user, -1);
    }

    /**
     * 打开个人中心页面
     *
     * @param context
     * @param user
     * @param requestCode
     */
    public static void toUserPage(Activity context, User user, int requestCode) {
        if (context != null && !context.isFinishing() && !AppSession.isFastDoubleClick()) {
            Intent intent = new Intent();
            intent.setClass(context, UserPageActivity.class);
            intent.putExtra("user", user);
            context.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Uses the default locale's number format, so grouping separators appear and rounding is
     * half-even; 1234.5678 with 2 digits gives "1,234.57" in an English locale.
     */
    public static String formatDigit(double digit, int maxFractionDigits) {
        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMaximumFractionDigits(maxFractionDigits);
        return numberFormat.format(digit);
    }
    /**
     * 程序是否在前台运行 返回 true为 后台 返回 false 为前台
     */
    public static boolean isBackground(final Context context) {
        // Starts false so a null context reads as foreground; once a context exists it is set to
        // background until a foreground match is found.
        boolean ret = false;
        if (context != null) {
            LogUtils.d("isBackground", "isAppRunInBackground enter");
            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            ret = true;
            // On API levels above 20 the foreground-importance process list is searched for this
            // package; a match means foreground unless isTopSplashActivity is set.
            if (Build.VERSION.SDK_INT > 20) {
                List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
                if (runningProcesses != null && runningProcesses.size() > 0) {
                    for (ActivityManager.RunningAppProcessInfo process : runningProcesses) {
                        if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                            String[] pkgList = process.pkgList;
                            for (String pkg : pkgList) {
                                if (pkg.equals(context.getPackageName())) {
                                    if (isTopSplashActivity) {
                                        ret = true;
                                    } else {
                                        ret = false;
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // On older releases the top activity of the most recent task is checked instead.
                // Another package on top means background, and so does this app's SplashActivity
                // on top.
                List<ActivityManager.RunningTaskInfo> taskList = am
                        .getRunningTasks(1);
                if (taskList != null && taskList.size() > 0) {
                    ActivityManager.RunningTaskInfo currentRunningTaskInfo = taskList
                            .get(0);
                    if (currentRunningTaskInfo != null) {
                        ComponentName componentName = currentRunningTaskInfo.topActivity;
                        if (componentName != null) {
                            // 判断包名是否正确
                            ret = !context.getPackageName().equals(componentName.getPackageName());
                            if(SplashActivity.class.getName().equals(componentName.getClassName())) {
                                ret = true;
                            }
                            LogUtils.d("isBackground", "isAppRunInBackground top package and conponent is [" + context.getPackageName()
                                    + "," + componentName.getPackageName() + "],[" + SplashActivity.class.getName() + ","
                                + componentName.getClassName());
                        }
                    }
                }
            }
            LogUtils.d("isBackground", "isAppRunInBackground exit and return " + ret);
        }
        return ret;
    }

    /**
     * serviceName must be a fully qualified class name, since it is compared with
     * ComponentName.getClassName(). Only the first 100 running services returned are searched.
     */
    public static boolean isServiceRunning(Context context, String serviceName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(100);
        boolean result = false;
        if(serviceList.size() > 0) {
            for(int i=0; i<serviceList.size(); i++) {
                String className = serviceList.get(i).service.getClassName();
                if(className.equals(serviceName)) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * A URL that begins with the fixed API host prefix has that prefix swapped for
     * UrlConstants.getDollApiDomain() before the in-app web screen opens it with "link" and
     * "title" extras.
     */
    public static void toOpenLocalWeb(Context context, String url,String tag){
        if(url != null && url.startsWith("https://catchapi.doll.example")){
            url = url.replace("https://catchapi.doll.example",UrlConstants.getDollApiDomain());
        }
        Intent intent = new Intent();
        intent.setClass(context, DollWebActivity.class);
        intent.putExtra("link", url);
        intent.putExtra("title",tag);
        context.startActivity(intent);
    }
    /**
     * Exceptions while opening the link, such as no app handling the view intent, are printed and
     * swallowed, so a bad link opens nothing.
     */
    public static void toOpenWeb(Context context, String url){
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Beta.checkUpgrade runs first, and the app's own version endpoint is then queried with the
     * current version code.
     */
    public static void checkVersionUpdate(final BaseActivity activity, final boolean force) {

        Beta.checkUpgrade(false, true);

        qsbk.app.core.net.HttpRequester.getInstance().get("https://catchapi.doll.example/v1/doll/version", new qsbk.app.core.net.JsonCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("version_code", DeviceUtils.getAPPVersionCode() + "");
                return params;
            }

            @Override
            public void onSuccess(JSONObject object) {
                final String url = object.optString("url");
                final String message = object.optString("message");
                final String version = object.optString("ver");
                long updateTime = PreferenceUtils.instance().getLong("update_remind_later", 0L);
                final long curTime = System.currentTimeMillis();
                // The dialog needs both url and ver, plus force, no stored remind-later time, or
                // more than 24 hours (86,400,000 ms) since it. For example, after "cancel" at time
                // T, a non-forced check at T+10h shows nothing and changes no preference.
                if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(version) &&
                        (force || 0L == updateTime || curTime - updateTime > 24 * 3600 * 1000)) {
                    // "update" records that an update is pending. Downloading clears it, and
                    // cancelling leaves it set but stores the response time as the new
                    // remind-later point.
                    PreferenceUtils.instance().putBoolean("update", true);
                    SimpleDialog.Builder dialogBuilder = new SimpleDialog.Builder(R.style.SimpleDialog) {
                        @Override
                        public void onPositiveActionClicked(DialogFragment fragment) {
                            super.onPositiveActionClicked(fragment);
                            UpdateService.startService(activity, url);
                            PreferenceUtils.instance().putBoolean("update", false);
                        }

                        @Override
                        public void onNegativeActionClicked(DialogFragment fragment) {
                            super.onNegativeActionClicked(fragment);
                            PreferenceUtils.instance().putLong("update_remind_later", curTime);
                        }
                    };
                    dialogBuilder.message(message)
                            .title(activity.getString(R.string.main_update))
                            .positiveAction(activity.getString(R.string.main_download))
                            .negativeAction(activity.getString(R.string.main_cancel));
                    AppSession.showDialogFragment(activity, dialogBuilder);
                } else if (TextUtils.isEmpty(url) || TextUtils.isEmpty(version)) {
                    // version is not OK
                    PreferenceUtils.instance().putBoolean("update", false);
                    if (force) {
                        ToastUtils.Short(R.string.setting_newest_version);
                    }
                }
            }
        }, "checkUpdate", !force);
    }

    public static void doLogout() {
        AccountManager.getInstance().logout();
    }

    /**
     * Removes only a bitmap already in Fresco's memory cache for this URL; an empty URL or
     * uncached image leaves the cache as it was, and disk caches are not touched.
     */
    public static void releaseFrescoCache(String url) {
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        if(!TextUtils.isEmpty(url) && imagePipeline.isInBitmapMemoryCache(Uri.parse(url))) {
            imagePipeline.evictFromMemoryCache(Uri.parse(url));
        }
    }
}
