/*
 * Keeps bitmaps in memory by string key, each tagged with the size it was decoded for. The
 * LruCache is static, so every MemoryCache object reads and writes one store. Entries are weighed
 * in kilobytes, and the least recently used are evicted once the total passes an eighth of the
 * maximum heap; a 256 MB heap gives a 32768 KB budget.
 */
package com.quaverix.event.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Process-wide in-memory bitmap cache shared by every instance, bounded to an eighth of the heap.
 */
public class MemoryCache {

    private static final LruCache<String, Entry> cache =
            new LruCache<String, Entry>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                @Override
                protected int sizeOf(String key, Entry entry) {
                    // Weighs in kilobytes to match the capacity unit; a bitmap under 1 KB weighs
                    // 0.
                    return entry.bitmap.getByteCount() / 1024;
                }
            };

    private static class Entry {
        final Bitmap bitmap;
        final int requiredSize;

        Entry(Bitmap bitmap, int requiredSize) {
            this.bitmap = bitmap;
            this.requiredSize = requiredSize;
        }
    }

    public Bitmap get(String id) {
        Entry entry = cache.get(id);
        return entry == null ? null : entry.bitmap;
    }

    public Bitmap get(String id, int requiredSize) {
        Entry entry = cache.get(id);
        return entry == null || entry.requiredSize < requiredSize ? null : entry.bitmap;
    }

    public void put(String id, Bitmap bitmap, int requiredSize) {
        // The lock makes the check and the replace one step. Only a bitmap for the same or a
        // larger size replaces an entry, so a put for 100 leaves an entry for 200 in place.
        synchronized (cache) {
            Entry entry = cache.get(id);
            if (entry == null || entry.requiredSize <= requiredSize)
                cache.put(id, new Entry(bitmap, requiredSize));
        }
    }

    public void clear() {
        cache.evictAll();
    }
}
