/*
 * Tests UpdateService end to end. The settings screen's update entry shows a dialog, and accepting
 * it starts the service, which downloads a file from the test server. The file is kept and
 * installed only when its signature matches the app's. runUpdate drives the service and records
 * the last progress shown. The one test runs four cases in order over shared state: a foreign
 * signature, a matching signature, an unwritable folder and no network.
 */
package qsbk.app.doll.net.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.doll.R;
import qsbk.app.doll.AccountManager;
import qsbk.app.doll.ui.SettingActivity;
import server.DollServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {
    private DollServer server;
    private Application app;
    /**
     * Holds the last progress read from notification 0. The starting value of -1 means none was
     * seen, so the check for 100 fails if no notification appeared.
     */
    private int progress = -1;

    @Before
    public void setUp() throws Exception {
        server = DollServer.start();
        PreferenceUtils.instance().putString("doll_api_domain", server.getDomain());
        AccountManager.getInstance().setToken("token-1001");
        app = RuntimeEnvironment.getApplication();
        // Mounted external storage is where the service writes Doll/Doll.apk.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the started UpdateService until it ends, noting the progress it showed on the way. */
    private void runUpdate() throws Exception {
        Intent service = shadowOf(app).getNextStartedService();
        // onStartCommand itself, as startCommand idles the looper: a quick download would end unseen
        Robolectric.buildService(UpdateService.class, service).create().get().onStartCommand(service, 0, 1);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        // Stops at the first toast or started activity, which are the two ways a run ends here, or
        // after about 5 s. ShadowToast must be reset between runs, or this loop ends at once.
        for (int i = 0; i < 500 && ShadowToast.shownToastCount() == 0 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            Thread.sleep(10);
            while (!looper.isIdle()) {
                // Tasks run one at a time so the notification can be read between them. Idling in
                // one go would only show the final state.
                looper.runOneTask();
                Notification n = shadowOf(nm).getNotification(0);
                if (n != null) {
                    progress = n.extras.getInt(Notification.EXTRA_PROGRESS);
                }
            }
        }
    }

    @Test
    public void acceptedUpdateDownloadsAndInstallsOnlyWithTheSameSignature() throws Exception {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.setting_update).performClick();
        // Polls for up to about 5 s until the support AlertDialog appears.
        for (int i = 0; i < 500 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's work so that the service start is queued for runUpdate to pick up.
        shadowOf(Looper.getMainLooper()).idle();

        // the server's file is no package signed like the app: deleted, "download failed"
        runUpdate();
        // A progress of 100 shows the download ran to the end before the file was removed.
        assertEquals(100, progress);
        File apk = new File(Environment.getExternalStorageDirectory() + "/Doll/Doll.apk");
        assertFalse(apk.exists());
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // signed as the app: installed
        Signature[] own = {new Signature("30820122")};
        // Now the app's own package and the downloaded archive report the same signatures.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = own;
        PackageInfo archive = new PackageInfo();
        archive.signatures = own;
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);
        // Clears the first run's toast so that runUpdate's loop does not stop at once.
        ShadowToast.reset();
        UpdateService.startService(app, server.getDomain() + "/download/doll.apk");
        runUpdate();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(apk.exists());

        // a file stands where the folder goes, so nothing can be written: failed, not installed
        apk.delete();
        // The Doll folder is deleted and a file is created in its place, so the apk cannot be
        // written.
        assertTrue(apk.getParentFile().delete() && apk.getParentFile().createNewFile());
        ShadowToast.reset();
        UpdateService.startService(app, server.getDomain() + "/download/doll.apk");
        runUpdate();
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // no network: says so at once
        shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        UpdateService.startService(app, server.getDomain() + "/download/doll.apk");
        // With no active network the service fails before any download. The usual startCommand,
        // which idles the looper, is therefore enough here.
        Robolectric.buildService(UpdateService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
    }
}
