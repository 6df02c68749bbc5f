package qsbk.app.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.TimeUnit;

import qsbk.app.core.model.User;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void md5IsLowercaseHex() {
        assertEquals("e10adc3949ba59abbe56e057f20f883e", n.encryptMD5("123456"));
    }

    @Test
    public void fromJsonGivesNullOnBadInput() {
        assertNull(b.fromJson("{not json", new TypeToken<List<User>>() {
        }));
        List<User> users = b.fromJson("[{\"origin_id\":7,\"name\":\"a\"}]", new TypeToken<List<User>>() {
        });
        assertEquals(7, users.get(0).getOriginId());
    }

    @Test
    public void secondTapWithinHalfASecondIsRefused() {
        assertFalse(b.isFastDoubleClick());
        assertTrue(b.isFastDoubleClick());
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
        assertFalse(b.isFastDoubleClick());
    }
}
