package com.zentaFen.network.xapi.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** The API response cache on disk: committed entries survive a reopen; old ones make room. */
public class DiskLruCacheTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    public static void put(DiskLruCache cache, String key, String value) throws Exception {
        DiskLruCache.Editor editor = cache.edit(key);
        try (OutputStream os = editor.newOutputStream(0)) {
            os.write(value.getBytes(StandardCharsets.UTF_8));
        }
        editor.commit();
    }

    public static String get(DiskLruCache cache, String key) throws Exception {
        DiskLruCache.Snapshot snapshot = cache.get(key);
        if (snapshot == null) {
            return null;
        }
        try (InputStream in = snapshot.getInputStream(0)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void committedEntriesSurviveReopenAndAbortKeepsTheOldValue() throws Exception {
        File dir = folder.newFolder("api");
        DiskLruCache cache = DiskLruCache.open(dir, 1, 1, 1024);
        put(cache, "home", "v1");
        DiskLruCache.Editor editor = cache.edit("home");
        try (OutputStream os = editor.newOutputStream(0)) {
            os.write("v2".getBytes(StandardCharsets.UTF_8));
        }
        editor.abort();
        assertEquals("v1", get(cache, "home"));

        DiskLruCache reopened = DiskLruCache.open(dir, 1, 1, 1024);
        assertEquals("v1", get(reopened, "home"));

        DiskLruCache upgraded = DiskLruCache.open(dir, 2, 1, 1024);
        assertNull("a new app version starts empty", get(upgraded, "home"));
    }

    @Test
    public void leastRecentlyUsedEntriesMakeRoom() throws Exception {
        DiskLruCache cache = DiskLruCache.open(folder.newFolder("lru"), 1, 1, 10);
        put(cache, "a", "1234");
        put(cache, "b", "1234");
        assertNotNull(get(cache, "a"));
        put(cache, "c", "1234");
        assertNull(get(cache, "b"));
        assertEquals("1234", get(cache, "a"));
        assertEquals(8, cache.size());
    }

    @Test
    public void twoResponsesWrittenToOneKeyAtOnceLeaveOneWholeValue() throws Exception {
        DiskLruCache cache = DiskLruCache.open(folder.newFolder("race"), 1, 1, 1024);
        DiskLruCache.Editor first = cache.edit("home");
        OutputStream os = first.newOutputStream(0);
        os.write("first ".getBytes(StandardCharsets.UTF_8));
        // A second response for the same key is written while the first one is still going.
        DiskLruCache.Editor second = cache.edit("home");
        if (second != null) {
            try (OutputStream other = second.newOutputStream(0)) {
                other.write("second".getBytes(StandardCharsets.UTF_8));
            }
            second.commit();
        }
        os.write("value".getBytes(StandardCharsets.UTF_8));
        os.close();
        first.commit();
        assertEquals("first value", get(cache, "home"));
    }
}
