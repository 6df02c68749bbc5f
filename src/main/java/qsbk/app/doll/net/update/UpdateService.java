/*
 * Android service that downloads an update APK with FileDownloader and shows the percentage in a
 * notification. It opens the system installer only when the file is signed with the same
 * certificates as the running app. Callers go through startService, whose static isUpgrading flag
 * stops a second download from starting while one runs, and every end path stops the service and
 * clears that flag. Listener callbacks arrive on a pool thread and are forwarded as messages to
 * mHandler, so all notification, toast and activity work happens on the handler's thread.
 */
package qsbk.app.doll.net.update;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import qsbk.app.core.utils.FileUtils;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.doll.R;
import qsbk.app.doll.b.NotificationHelper;
import qsbk.app.doll.net.a.FileDownloader;
import qsbk.app.doll.net.a.DownloadListener;

public class UpdateService extends Service {

    private final String TAG = UpdateService.class.getSimpleName();
    public static final String SERVICE_ACTION = "com.kklink.yuexia.service.versionupdate";
    private final int MSG_LOADING = 1;
    private final int MSG_LOAD_SUCCESS = 2;
    private final int MSG_LOAD_FAILED = 3;
    public static final String APK_URL = "apk_url";

    private NotificationManager mNotifiManager;
    private int mLoadingProcess;
    private int mOldProcess = 0;
    private String mApkUrl;
    private String mRoot = Environment.getExternalStorageDirectory() + "/Doll";
    private String mFileName = "Doll.apk";
    /**
     * downLoadApk deletes this path before downloading, and the success branch reads it back for
     * the signature check and the install intent.
     */
    private String mApkFileLocalPath = mRoot + "/" + mFileName;
    /**
     * Static so startService can see it across service instances. It is set true there and set
     * false on success, on failure, on a signature mismatch, or on an exception in onStartCommand.
     */
    private static boolean isUpgrading = false;

    /**
     * Built without a Looper argument, so it binds to the thread that constructs the service (the
     * main thread) and handles the pool thread's messages there.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                    case MSG_LOADING:
                        mLoadingProcess = msg.arg1;
                        // The notification is re-posted only when the percentage rises, so
                        // repeated chunks at the same percent don't update it again.
                        if (mLoadingProcess > mOldProcess) {
                            displayNotificationMessage(mLoadingProcess);
                            mOldProcess = mLoadingProcess;
                        }
                        break;
                    case MSG_LOAD_SUCCESS:
                        mNotifiManager.cancel(0);

                        // A file that can't be parsed, or whose signing set differs from the
                        // app's, is deleted and reported as a failed download instead of being
                        // offered for install.
                        if (!hasSameSignature(mApkFileLocalPath)) {
                            FileUtils.deleteFileIfExist(mApkFileLocalPath);
                            Toast.makeText(UpdateService.this, getString(R.string.net_download_fail), Toast.LENGTH_SHORT).show();
                            stopSelf();
                            isUpgrading = false;
                            break;
                        }

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        LogUtils.d(TAG, mApkFileLocalPath);
                        intent.setDataAndType(Uri.fromFile(new File(mApkFileLocalPath)), "application/vnd.android.package-archive");
                        // The service context has no activity task of its own, so starting the
                        // installer needs FLAG_ACTIVITY_NEW_TASK.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                        stopSelf();
                        isUpgrading = false;
                        break;
                    case MSG_LOAD_FAILED:
                        Toast.makeText(UpdateService.this, getString(R.string.net_download_fail), Toast.LENGTH_SHORT).show();
                        stopSelf();
                        isUpgrading = false;
                        break;
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Does nothing for a null or empty URL, or while isUpgrading is true. Otherwise it starts the
     * service with the URL in the APK_URL extra and sets the flag.
     */
    public static void startService(Context context, String apkUrl) {
        if (!TextUtils.isEmpty(apkUrl)) {
            LogUtils.d("UpdateService", "isUpgrading: " + isUpgrading);
            if (!isUpgrading) {
                Intent downloadIntent = new Intent(context, UpdateService.class);
                downloadIntent.setAction(SERVICE_ACTION);
                downloadIntent.putExtra(APK_URL, apkUrl);
                context.startService(downloadIntent);

                isUpgrading = true;
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any exception while reading the extra or starting the download, including one from a
        // null intent, stops the service and clears isUpgrading so a later startService call can
        // try again.
        try {
            mApkUrl = intent.getStringExtra(APK_URL);
            downLoadApk();
        } catch (Exception e) {
            e.printStackTrace();
            stopSelf();
            isUpgrading = false;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void downLoadApk() {
        mNotifiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        LogUtils.d(TAG, "download start...");
        FileDownloader fileDownloader = new FileDownloader(mApkUrl);
        fileDownloader.addDownloadListener(new DownloadListener() {

            @Override
            public void onSuccess(String fileUrl) {
                sendMsg(MSG_LOAD_SUCCESS, 0);
            }

            @Override
            public void onProgress(String fileUrl, int downloadSize,
                                   int totalSize) {
                // Uses long arithmetic so downloadSize * 100 can't overflow int on large files.
                // For example, 5000000 of 20000000 bytes gives 25.
                sendMsg(MSG_LOADING, (int) (downloadSize * 100L / totalSize));
            }

            @Override
            public void onFailed(String fileUrl, String errMessage) {
                mHandler.sendEmptyMessage(MSG_LOAD_FAILED);

            }
        });
        // Deleting first means a stale APK from an earlier run is never checked or installed when
        // this download fails.
        FileUtils.deleteFileIfExist(mApkFileLocalPath);
        fileDownloader.downLoad(mRoot, mFileName);
    }

    private void displayNotificationMessage(int progress) {
        NotificationHelper.instance().showNotification(getApplicationContext(), "update_progress",
                getString(R.string.net_update_processing), getString(R.string.net_current_process) + ": " + progress + "%", progress,
                System.currentTimeMillis(), null);
    }

    /**
     * Compares the archive's signatures with the installed app's as sets, so their order doesn't
     * matter. An unreadable archive, missing signatures, or any exception counts as a mismatch.
     */
    private boolean hasSameSignature(String apkPath) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
                return false;
            }
            PackageInfo ownInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (ownInfo.signatures == null) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(ownInfo.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * arg1 carries the progress percent. The success message passes 0, which handleMessage ignores
     * for that case.
     */
    private void sendMsg(int what, int progress) {
        Message message = new Message();
        message.what = what;
        message.arg1 = progress;
        mHandler.sendMessage(message);
    }

}
