package app.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory cache of raw answers by request URL (or a caller's key), so a list can show its last
 * answer before the network answers again.
 */
public class CacheManager {
    private static final CacheManager INSTANCE = new CacheManager();
    private final Map<String, String> cache = new HashMap<>();

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    public synchronized String get(String key) {
        return cache.get(key);
    }

    public synchronized void put(String key, String value) {
        cache.put(key, value);
    }
}
