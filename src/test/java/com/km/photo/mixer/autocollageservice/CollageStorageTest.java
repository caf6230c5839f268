/*
 * Checks CollageStorage against the application context. The image list, layout index and texture
 * are kept per collage, keyed by the collage path, and read back as null or -1 until saved. The
 * last notification time is a single value, also -1 when unset, and isOlderThanWeek compares a
 * time against now.
 */
package com.km.photo.mixer.autocollageservice;

import static org.junit.Assert.*;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CollageStorageTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void listIndexAndTextureRoundTripUnderTheCollagePath() {
        String key = "/sdcard/PhotoMixer/MyCreations/c1.png";
        assertNull(CollageStorage.loadImageList(app, key));
        assertEquals(-1, CollageStorage.getIndex(app, key));
        assertEquals(-1, CollageStorage.getTexture(app, key));

        CollageStorage.saveImageList(app, key, Arrays.asList("/a.jpg", "/b.jpg", "/c.jpg"));
        CollageStorage.saveIndex(app, key, 2);
        CollageStorage.saveTexture(app, key, 7);
        assertEquals(Arrays.asList("/a.jpg", "/b.jpg", "/c.jpg"), CollageStorage.loadImageList(app, key));
        assertEquals(2, CollageStorage.getIndex(app, key));
        assertEquals(7, CollageStorage.getTexture(app, key));
        // A different key, even one that only extends the saved path, finds nothing.
        assertNull(CollageStorage.loadImageList(app, key + "x"));

        // An empty list reads back as an empty list, not as null.
        CollageStorage.saveImageList(app, key, new ArrayList<String>());
        assertEquals(new ArrayList<String>(), CollageStorage.loadImageList(app, key));
    }

    @Test
    public void notificationTimeAndWeekCheck() {
        assertEquals(-1, CollageStorage.getLastNotificationTime(app));
        long now = System.currentTimeMillis();
        CollageStorage.setLastNotificationTime(app, now);
        assertEquals(now, CollageStorage.getLastNotificationTime(app));
        long day = 24 * 60 * 60 * 1000L;
        assertFalse(CollageStorage.isOlderThanWeek(now));
        // Five days back is still within the week.
        assertFalse(CollageStorage.isOlderThanWeek(now - 5 * day));
        // Exactly seven days back already counts as older, so the week boundary is inclusive.
        assertTrue(CollageStorage.isOlderThanWeek(now - 7 * day));
    }
}
