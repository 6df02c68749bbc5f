/*
 * Runs the launch flow as a plain program: main hands the single test to JUnitCore, and the test
 * runs under Robolectric with native graphics so views really draw. The test points the app at a
 * local DollServer and builds SplashActivity. It then builds each activity that the current screen
 * starts, for up to five hops, before dumping and drawing the last screen. The server is stopped
 * in the finally block even when a step throws.
 */
package qsbk.app.doll;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.doll.ui.SplashActivity;
import server.DollServer;

/**
 * Starts the app in its host: the server stand-in on 127.0.0.1, its address saved as the app's network setting,
 * then the launcher activity under Robolectric, followed to the first screen; prints it and saves target/start.png.
 * Run: mvn -q test-compile exec:exec
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Exit code 0 only when the test passed; each failure's stack trace is printed first so the
     * cause shows on the console.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        DollServer server = DollServer.start();
        try {
            // Written before any activity is built, because HttpRequester reads the domain through
            // UrlConstants on every request and would otherwise use the built-in domain.
            PreferenceUtils.instance().putString("doll_api_domain", server.getDomain());
            System.out.println("server stand-in: " + server.getDomain());
            Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Each round sleeps 300 ms of real time so the HTTP worker threads can answer, runs
            // the main looper's queued tasks (where HttpRequester posts its callbacks), then
            // builds whatever activity was started. For example, splash starting one screen that
            // starts nothing ends in round two.
            for (int i = 0; i < 5; i++) {
                Thread.sleep(300);
                shadowOf(Looper.getMainLooper()).idle();
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next == null) {
                    break;
                }
                // The component's class name is loaded reflectively; asSubclass throws if it is
                // not an Activity. Passing the intent keeps its extras for the new screen.
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
            // One more idle so work posted by the last screen's setup is done before its texts are
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("screen: " + activity.getClass().getName());
            printTexts(activity.getWindow().getDecorView());
            View root = activity.getWindow().getDecorView();
            // At least 1×1, since createBitmap rejects a zero width or height, which a view that
            // was never laid out reports.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // Resolved against the working directory; if target does not exist, FileOutputStream
            // throws and the test fails.
            File png = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("picture: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /**
     * Depth-first walk. A view that is not shown (isShown is false when it or any ancestor is
     * hidden) skips its whole subtree. A TextView prints its text, or its hint only when the text
     * is null or empty.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                System.out.println("  text: " + text);
            } else if (hint != null && hint.length() > 0) {
                System.out.println("  hint: " + hint);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
