/*
 * Holds one static, class-wide string map that clear() discards entirely.
 */
package com.melnotro.forum.cache;

import java.util.HashMap;

public class StringCache {
    private static HashMap<String,String> cache;
    /**
     * Static synchronized, so callers lock on the StringCache class object.
     */
    public static synchronized void clear(){
        cache=null;
    }
}
