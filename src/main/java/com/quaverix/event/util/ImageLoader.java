/*
 * Shows images from URLs in ImageViews. display first checks the shared memory cache, then queues
 * a PhotoLoader on a five-thread pool. The PhotoLoader reads the file cache or downloads the
 * image, samples it down to the requested size, crops it to a circle if asked, caches it and posts
 * it back to the main thread. The imageViews map holds the latest key asked for each view. Both
 * the worker and the main-thread post check that map, so a view rebound to another URL, as in a
 * scrolling list, does not get a late image. getImageBitmap and preload use the same caches at
 * MAX_SIZE without any view.
 */
package com.quaverix.event.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads remote images into ImageViews off the UI thread, through a memory cache and a file cache.
 */
public class ImageLoader {

    /**
     * Used as requiredSize when there is no target view, so an image is halved only while both
     * halves stay at least 4096 px. An image under 8192 px on either side is decoded at full size.
     */
    private static final int MAX_SIZE = 4096;
    /**
     * Connect and read timeouts, each 30 000 ms.
     */
    private static final int TIMEOUT = 30000;
    /**
     * Gives circle-cropped bitmaps a memory-cache key of their own, apart from the square bitmap
     * of the same URL. The file cache stays keyed by the plain URL.
     */
    private static final String ROUND_SUFFIX = "#round";

    /**
     * Static, so every ImageLoader shares these five workers; further tasks wait in the pool's
     * queue.
     */
    private static final ExecutorService executorService = Executors.newFixedThreadPool(5);
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private final MemoryCache memoryCache = new MemoryCache();
    private final FileCache fileCache;
    /**
     * Weak keys let a discarded view be collected. The map is synchronized because workers read it
     * while the main thread writes it.
     */
    private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    public ImageLoader(Context context) {
        fileCache = new FileCache(context);
    }

    public void DisplayImage(String url, ImageView imageView, int requiredSize, Context context) {
        display(url, imageView, requiredSize, 0, false, false);
    }

    public void DisplayIcon(String url, ImageView imageView, int size, int fallbackDrawableRes, Context context) {
        display(url, imageView, size, fallbackDrawableRes, false, false);
    }

    public void DisplaySplashImage(String url, ImageView imageView, int size, Context context, int fallbackDrawableRes) {
        display(url, imageView, size, fallbackDrawableRes, false, false);
    }

    /**
     * refresh set to true shows any cached bitmap at once but still re-downloads, so new content
     * at the same URL replaces the old picture.
     */
    public void DisplayImageProfilePic(String url, ImageView imageView, int size, Context context) {
        display(url, imageView, size, 0, false, true);
    }

    /**
     * Works on the calling thread and never downloads: it returns null until a download or preload
     * has stored the file. It decodes at MAX_SIZE.
     */
    public Bitmap getImageBitmap(String url) {
        if (isEmptyUrl(url))
            return null;
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null)
            return bitmap;
        bitmap = decodeFile(fileCache.getFile(url), MAX_SIZE);
        if (bitmap != null)
            memoryCache.put(url, bitmap, MAX_SIZE);
        return bitmap;
    }

    /** Fetches the image into the caches in the background, for a screen that draws on it as soon as it opens. */
    public void preload(final String url) {
        // This check may decode the cached file on the calling thread; only a miss in both caches
        // goes to the pool.
        if (getImageBitmap(url) != null)
            return;
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = loadBitmap(url, MAX_SIZE, false);
                if (bitmap != null)
                    memoryCache.put(url, bitmap, MAX_SIZE);
            }
        });
    }

    /**
     * Runs on the main thread, since it sets images on the view directly.
     */
    void display(String url, ImageView imageView, int requiredSize, int fallbackDrawableRes, boolean round, boolean refresh) {
        if (isEmptyUrl(url)) {
            // Removing the mapping makes any pending PhotoLoader for this view treat it as reused
            // and drop its result.
            String previous = imageViews.remove(imageView);
            if (fallbackDrawableRes != 0)
                imageView.setImageResource(fallbackDrawableRes);
            else if (previous != null)
                imageView.setImageDrawable(null);
            return;
        }

        String key = round ? url + ROUND_SUFFIX : url;
        // The previous key tells whether the view last asked for this same image; if so, its
        // current picture is left in place instead of blanked.
        String previous = imageViews.put(imageView, key);

        // Hits only when the cached bitmap was decoded for at least this size. For example, an
        // entry stored for 100 misses a request for 200 but serves a request for 50.
        Bitmap bitmap = memoryCache.get(key, requiredSize);
        if (bitmap != null && !refresh) {
            imageView.setImageBitmap(bitmap);
            return;
        }

        // A smaller cached bitmap, or the current one when refreshing, is shown as a placeholder
        // while the worker loads the right size.
        bitmap = memoryCache.get(key);
        if (bitmap != null)
            imageView.setImageBitmap(bitmap);
        else if (fallbackDrawableRes != 0)
            imageView.setImageResource(fallbackDrawableRes);
        else if (previous != null && !previous.equals(key))
            imageView.setImageDrawable(null);

        executorService.submit(new PhotoLoader(url, key, imageView, requiredSize, fallbackDrawableRes, round, refresh));
    }

    private class PhotoLoader implements Runnable {
        private final String url;
        private final String key;
        private final ImageView imageView;
        private final int requiredSize;
        private final int fallbackDrawableRes;
        private final boolean round;
        private final boolean refresh;

        PhotoLoader(String url, String key, ImageView imageView, int requiredSize, int fallbackDrawableRes, boolean round, boolean refresh) {
            this.url = url;
            this.key = key;
            this.imageView = imageView;
            this.requiredSize = requiredSize;
            this.fallbackDrawableRes = fallbackDrawableRes;
            this.round = round;
            this.refresh = refresh;
        }

        @Override
        public void run() {
            // Skips all loading when the view was rebound to another key before this task started.
            if (imageViewReused(imageView, key))
                return;

            Bitmap bitmap = loadBitmap(url, requiredSize, refresh);
            // The circle is cut before caching, so the entry under the "#round" key holds the
            // cropped bitmap.
            if (bitmap != null && round)
                bitmap = ImageLoaderRound.cropToCircle(bitmap);
            if (bitmap != null)
                memoryCache.put(key, bitmap, requiredSize);

            final Bitmap result = bitmap;
            // Views are touched only on the main thread. The second reuse check covers a rebind
            // that happened during the load.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (imageViewReused(imageView, key))
                        return;
                    // When the load fails and there is no fallback, the view keeps whatever
                    // display set earlier.
                    if (result != null)
                        imageView.setImageBitmap(result);
                    else if (fallbackDrawableRes != 0)
                        imageView.setImageResource(fallbackDrawableRes);
                }
            });
        }
    }

    private boolean imageViewReused(ImageView imageView, String key) {
        return !key.equals(imageViews.get(imageView));
    }

    /**
     * Order of sources: the cached file, unless refreshing, then a download. On refresh, if the
     * download or its decode fails, the old file is decoded as a last resort; download replaces f
     * only on a successful rename.
     */
    private Bitmap loadBitmap(String url, int requiredSize, boolean refresh) {
        File f = fileCache.getFile(url);

        if (!refresh) {
            Bitmap cached = decodeFile(f, requiredSize);
            if (cached != null)
                return cached;
        }

        if (download(url, f)) {
            Bitmap downloaded = decodeFile(f, requiredSize);
            if (downloaded != null)
                return downloaded;
        }

        return refresh ? decodeFile(f, requiredSize) : null;
    }

    private boolean download(String url, File f) {
        HttpURLConnection conn = null;
        File tmp = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setInstanceFollowRedirects(true);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                return false;

            // The image is written to a temp file in the same folder and renamed onto the target
            // only after a full copy, so a partial download never replaces the cached file.
            tmp = File.createTempFile("download", ".tmp", f.getParentFile());
            InputStream is = conn.getInputStream();
            OutputStream os = new FileOutputStream(tmp);
            try {
                copyStream(is, os);
            } finally {
                os.close();
                is.close();
            }
            // A false result from renameTo counts as a failed download; the finally block then
            // deletes the leftover temp file.
            return tmp.renameTo(f);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (conn != null)
                conn.disconnect();
            // After a successful rename the temp file no longer exists, so only leftovers are
            // deleted here.
            if (tmp != null && tmp.exists())
                tmp.delete();
        }
    }

    private static void copyStream(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = is.read(buffer)) != -1)
            os.write(buffer, 0, count);
    }

    private Bitmap decodeFile(File f, int requiredSize) {
        if (!f.exists())
            return null;
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            // This first pass reads only the width and height, without allocating pixels.
            BitmapFactory.decodeFile(f.getPath(), bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0)
                return null;

            int width = bounds.outWidth;
            int height = bounds.outHeight;
            int scale = 1;
            // Halves while both halved sides stay at least requiredSize. For example, 1600x1200
            // with requiredSize 300 goes to 800x600 and then 400x300; 200x150 would be too small,
            // so inSampleSize is 4.
            while (width / 2 >= requiredSize && height / 2 >= requiredSize) {
                width /= 2;
                height /= 2;
                scale *= 2;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = scale;
            return BitmapFactory.decodeFile(f.getPath(), options);
        } catch (OutOfMemoryError e) {
            // Frees the memory cache so later loads have room, and reports the failure as null.
            memoryCache.clear();
            return null;
        }
    }

    private static boolean isEmptyUrl(String url) {
        // The text "null" also counts as no URL.
        return url == null || url.isEmpty() || url.equals("null");
    }
}
