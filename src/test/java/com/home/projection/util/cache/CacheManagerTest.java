/*
 * Checks the singleton CacheManager for one cache name: absent before any put, empty when first
 * opened, holding a stored string after being opened again, and gone from both get and hasCache
 * after clear.
 */
package com.home.projection.util.cache;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {
    @Test
    public void hitMissAndClear() {
        Context context = RuntimeEnvironment.getApplication();
        CacheManager cache = CacheManager.getInstance();
        assertFalse(cache.hasCache(context, "channel"));
        cache.open(context, "channel");
        assertNull(cache.get("channel_news"));

        cache.put("channel_news", "[{\"resType\":\"电影\"}]");
        // Opening the same name again keeps the value just put.
        cache.open(context, "channel");
        assertEquals("[{\"resType\":\"电影\"}]", cache.get("channel_news"));
        assertTrue(cache.hasCache(context, "channel"));

        cache.clear();
        assertNull(cache.get("channel_news"));
        assertFalse(cache.hasCache(context, "channel"));
    }
}
