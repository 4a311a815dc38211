/*
 * Checks AppIconCache's memory and file tiers with a 20 by 10 blue bitmap. Free storage is faked
 * through ShadowStatFs before each test, so the cache's space checks can be driven low.
 */
package com.dorridex.shopping.misc;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.dorridex.shopping.AppTestSupport;
import com.dorridex.shopping.cache.AppIconCache;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Native graphics let the bitmap be written to a file and decoded back with its pixels, which the
 * colour check needs.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppIconCacheTest extends AppTestSupport {

    private final AppIconCache cache = new AppIconCache();
    private final Bitmap icon = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);

    @Before
    public void plentyOfStorage() {
        // Each test starts with 100000 free blocks, so writes go through.
        icon.eraseColor(Color.BLUE);
        freeBlocks(100000);
    }

    /** AppIconCache: a bitmap is kept in memory and as a file; after clear() or remove() it comes back from the file. */
    @Test
    public void putGetRemoveClearAcrossTiers() {
        String path = cache.put("http://shop/icon.png", icon);
        assertTrue(new File(path).exists());
        assertSame(icon, cache.get("http://shop/icon.png"));
        cache.clear();
        // get with false reads memory only. After clear() it finds nothing, though the file is
        // still there.
        assertNull(cache.get("http://shop/icon.png", false));
        // A full get decodes the file into a new bitmap and keeps it in memory, as the next
        // memory-only get shows.
        Bitmap fromFile = cache.get("http://shop/icon.png");
        assertNotSame(icon, fromFile);
        assertEquals(20, fromFile.getWidth());
        assertTrue(Color.blue(fromFile.getPixel(5, 5)) > 250 && Color.red(fromFile.getPixel(5, 5)) < 5);
        assertSame(fromFile, cache.get("http://shop/icon.png", false));
        cache.remove("http://shop/icon.png");
        assertNull(cache.get("http://shop/icon.png", false));
        assertNull(cache.get("http://shop/other.png"));
    }

    /** With little storage left the oldest 40 % (+1) of the files go, and nothing is written while space stays short. */
    @Test
    public void lowStorageClearsOldestFiles() {
        File[] files = new File[5];
        for (int i = 0; i < 5; i++) {
            files[i] = new File(cache.put("u" + i, icon));
            // Gives u0 the oldest modification time and u4 the newest.
            files[i].setLastModified(1000000L * (i + 1));
        }
        freeBlocks(100);
        // With 100 free blocks nothing is written and put returns null, but the bitmap is still
        // kept in memory. The 5 files lose 40 % plus one: 2 + 1 = 3 oldest, so u0 to u2 go and u3
        // and u4 stay.
        assertNull(cache.put("u9", icon));
        assertSame(icon, cache.get("u9", false));
        boolean[] kept = new boolean[5];
        for (int i = 0; i < 5; i++) {
            kept[i] = files[i].exists();
        }
        assertEquals("[false, false, false, true, true]", Arrays.toString(kept));
    }

    private static void freeBlocks(int blocks) {
        // Sets total, free and available blocks to the same count.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks, blocks, blocks);
    }
}
