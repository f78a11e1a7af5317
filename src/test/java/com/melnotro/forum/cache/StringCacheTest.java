/*
 * Checks that StringCache.clear leaves its private static field cache null, by first planting a
 * one-entry map there through reflection.
 */
package com.melnotro.forum.cache;

import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.junit.Test;

public class StringCacheTest {

    @Test
    public void clearDropsTheCache() throws Exception {
        Field cache = StringCache.class.getDeclaredField("cache");
        cache.setAccessible(true);
        HashMap<String, String> entries = new HashMap<>();
        entries.put("key", "value");
        // The receiver is null because the field is static.
        cache.set(null, entries);
        StringCache.clear();
        assertNull(cache.get(null));
    }
}
