/*
 * These tests check the URLCache document and image caches, expiry by file age, clearing, and
 * MobileUtil's dotted version comparison.
 */
package com.norrofen.bcbapp.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.norrofen.bcbapp.util.MobileUtil;

import java.io.File;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class URLCacheTest {

    @Test
    public void answersAreKeptForADayAndClearingEmptiesBothCaches() {
        URLCache doc = URLCache.shareDoc();
        doc.storeDataForURL("{\"a\":1}", "http://h/x");
        assertTrue(doc.hasDataForURL("http://h/x"));
        assertEquals("{\"a\":1}", doc.dataForURL("http://h/x"));

        // The path is where the document cache is expected to keep an answer: the cache directory
        // plus jsonCache plus the MD5 hex of the URL.
        File file = new File(MobileUtil.getDataCacheDir(1) + "/jsonCache/" + DigestUtils.md5Hex("http://h/x"));
        // Back-dating the file a second past the invalidation age makes the stored answer count as
        // expired.
        file.setLastModified(System.currentTimeMillis() - URLCache.DEFAULT_CACHE_INVALIDATION_AGE - 1000);
        assertFalse(doc.hasDataForURL("http://h/x"));

        URLCache.shareImage().storeImage(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "http://h/i.png");
        assertTrue(URLCache.shareImage().hasImageForURL("http://h/i.png"));
        // Clearing through the document cache also empties the image cache and deletes the stored
        // file.
        doc.clearCache();
        assertFalse(URLCache.shareImage().hasImageForURL("http://h/i.png"));
        assertFalse(file.exists());
    }

    @Test
    public void updateIsOfferedOnlyForAHigherDottedVersion() {
        assertTrue(MobileUtil.isUpdate("1.0", "1.0.1"));
        // Parts are compared as numbers, so 10 beats 9 even though "1.10" sorts before "1.9" as
        // text.
        assertTrue(MobileUtil.isUpdate("1.9", "1.10"));
        assertFalse(MobileUtil.isUpdate("1.10", "1.9"));
        assertFalse(MobileUtil.isUpdate("1.0", "1.0"));
        // An empty new version never counts as an update.
        assertFalse(MobileUtil.isUpdate("1.0", ""));
    }
}
