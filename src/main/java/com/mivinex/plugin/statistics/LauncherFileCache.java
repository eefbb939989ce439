/*
 * Downloads images into a "launcher/" folder under Config.cacheDir and answers their local paths,
 * naming each file by the MD5 hex of its URL. prefetch streams a URL into a ".temp" sibling and
 * renames it to the final name only after the whole body is written. getCachedFilePath therefore
 * finds a file under the final name only once a download has completed. A failed download deletes
 * the temp file. A single shared instance is created lazily under the class lock.
 */
package com.mivinex.plugin.statistics;

import android.text.TextUtils;

import com.mivinex.plugin.statistics.common.Config;
import com.mivinex.plugin.statistics.common.Md5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Keeps the launcher images: each is downloaded once into a folder of the log cache and named by
 * the MD5 of its address.
 */
public class LauncherFileCache {
    private static LauncherFileCache instance = null;
    /**
     * The folder path is built by plain concatenation, so Config.cacheDir must already end with a
     * path separator.
     */
    private final File dir = new File(Config.cacheDir + "launcher/");

    public static synchronized LauncherFileCache getInstance() {
        if (instance == null) {
            instance = new LauncherFileCache();
        }
        return instance;
    }

    private File fileOf(String url) {
        return new File(dir, Md5Util.md5Hex(url));
    }

    public void prefetch(String url) {
        // A null or empty URL is ignored, and an image whose file already exists is not downloaded
        // again.
        if (TextUtils.isEmpty(url)) return;
        File file = fileOf(url);
        if (file.exists()) return;
        dir.mkdirs();
        File temp = new File(file.getPath() + ".temp");
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Both the connect and the read time out after 6 * 1000 = 6000 ms. A timeout is an
            // IOException and lands in the catch below.
            conn.setConnectTimeout(6 * 1000);
            conn.setReadTimeout(6 * 1000);
            InputStream is = conn.getInputStream();
            FileOutputStream fos = new FileOutputStream(temp);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.close();
            is.close();
            temp.renameTo(file);
        } catch (IOException e) {
            // Removes any partial temp file so a later prefetch starts again from scratch; the
            // error is only printed, not rethrown.
            temp.delete();
            e.printStackTrace();
        }
    }

    /**
     * The cached file's path from startTime on; null before it or when the image isn't cached.
     */
    public String getCachedFilePath(String url, long startTime) {
        // Example: if startTime is still in the future, this returns null even when the image is
        // cached; an empty URL also gives null.
        if (TextUtils.isEmpty(url) || System.currentTimeMillis() < startTime) return null;
        File file = fileOf(url);
        return file.exists() ? file.getPath() : null;
    }
}
