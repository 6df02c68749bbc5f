/*
 * Base class for the sign-in tests. Before each test it starts a DollServer and stores its domain
 * as doll_api_domain, and it stops the server afterwards. waitFor polls a condition while idling
 * the main looper. nextStarted builds on waitFor to take and check the next activity an activity
 * started. cachePicture places a bitmap in Fresco's memory cache under the key for a given
 * address.
 */
package qsbk.app.doll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.facebook.common.references.CloseableReference;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.bitmaps.SimpleBitmapReleaser;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.ImmutableQualityInfo;
import com.facebook.imagepipeline.request.ImageRequest;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import qsbk.app.core.utils.PreferenceUtils;
import server.DollServer;

/** Starts the server stand-in and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class LoginTestBase {
    protected DollServer server;

    @Before
    public void startServer() throws Exception {
        server = DollServer.start();
        PreferenceUtils.instance().putString("doll_api_domain", server.getDomain());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper (where requests answer) until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Checks the condition before each round, then idles the looper and sleeps 10 ms, for at
        // most 500 rounds (about 5 s). The final assert checks again, so a condition met during
        // the last round still passes.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    /** Waits for the next activity the given one starts and checks its class. */
    protected static Intent nextStarted(Activity from, Class<?> expected) throws Exception {
        // Peeking waits without consuming the intent. getNextStartedActivity then removes it from
        // the queue, so the next call sees the activity started after it.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Puts a picture for the address in the image pipeline's memory cache, which recycles it when cleared. */
    protected static void cachePicture(String url) {
        // A 40 by 30 ARGB_8888 bitmap, released by SimpleBitmapReleaser once its last reference is
        // closed.
        CloseableReference<CloseableImage> picture = CloseableReference.<CloseableImage>of(new CloseableStaticBitmap(
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), SimpleBitmapReleaser.getInstance(), ImmutableQualityInfo.FULL_QUALITY, 0));
        // The key is built the way the pipeline builds it for a request from this URI with no
        // caller context. cache returns a reference of its own, which is closed here while the
        // cache itself keeps holding the picture.
        Fresco.getImagePipelineFactory().getBitmapMemoryCache()
                .cache(DefaultCacheKeyFactory.getInstance().getBitmapCacheKey(ImageRequest.fromUri(url), null), picture).close();
        // Closing the first reference leaves the cache as the picture's only holder.
        picture.close();
    }
}
