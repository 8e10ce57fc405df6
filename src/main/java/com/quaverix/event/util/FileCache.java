/*
 * Maps each image URL to a file in an "images" folder under the app cache directory. The file is
 * named by the SHA-1 digest of the URL, so every URL gets a fixed-length file name. clear deletes
 * the files but keeps the folder.
 */
package com.quaverix.event.util;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Downloaded images, one file per URL, in the app's internal cache directory.
 */
public class FileCache {

    private final File cacheDir;

    public FileCache(Context context) {
        cacheDir = new File(context.getCacheDir(), "images");
        if (!cacheDir.exists())
            cacheDir.mkdirs();
    }

    public File getFile(String url) {
        // The folder is created again if it no longer exists, so a caller writing to the returned
        // file finds its parent.
        if (!cacheDir.exists())
            cacheDir.mkdirs();
        return new File(cacheDir, fileName(url));
    }

    public void clear() {
        File[] files = cacheDir.listFiles();
        // listFiles gives null when the folder is missing or unreadable, and then there is nothing
        // to delete.
        if (files == null)
            return;
        for (File f : files)
            f.delete();
    }

    private static String fileName(String url) {
        try {
            // SHA-1 gives 20 bytes, so the name is 40 lowercase hex characters. The mask b & 0xff
            // turns a negative byte such as -1 into 255, which prints as "ff".
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(url.getBytes(StandardCharsets.UTF_8));
            StringBuilder name = new StringBuilder();
            for (byte b : digest)
                name.append(String.format("%02x", b & 0xff));
            return name.toString();
        } catch (NoSuchAlgorithmException e) {
            // Falls back to the decimal hash code of the URL, which may carry a leading minus
            // sign.
            return String.valueOf(url.hashCode());
        }
    }
}
