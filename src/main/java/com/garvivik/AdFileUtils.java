/*
 * Static helpers for the ad code. init fixes the cache folder under the app's data directory.
 * downloadFile fetches a URL through a temporary file, and loadBitmap reads an image entry out of
 * a cached zip. openAdLink hands an ad's link to a viewer and prefers the Play Store app for
 * market links. init must run before getBaseDir returns a usable path.
 */
package com.garvivik;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Files of the ad cache (/data/data/<package>/ads_cache/), downloads and ad links.
 */
public final class AdFileUtils {

    /**
     * Empty until init runs.
     */
    private static String baseDir = "";

    public static void init(Context context) {
        baseDir = "/data/data/" + context.getPackageName() + "/ads_cache/";
        makeDirs(baseDir);
    }

    public static String getBaseDir() {
        return baseDir;
    }

    // This device's own config on the config host.
    public static String getUserKey(Context context) {
        // Both the ANDROID_ID and the package name are URL-encoded into the query.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return "https://cfg.adserver.example/android/ads/user.php?pkg=" + Uri.encode(context.getPackageName())
                + "&id=" + Uri.encode(id);
    }

    // Writes the body of url to path; true only if the whole body arrived. A failed download keeps the old file.
    public static boolean downloadFile(String url, String path) {
        // The body is written next to the target as path.tmp and renamed over the target only once
        // it is complete, so a reader never sees half a file.
        File tmp = new File(path + ".tmp");
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                // Any status other than 200 returns false before a temp file is created.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
                // getContentLength gives -1 when the server sends no length, and then a body of
                // any size is accepted.
                long length = conn.getContentLength();
                long total = 0;
                InputStream is = conn.getInputStream();
                OutputStream os = new FileOutputStream(tmp);
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = is.read(buf)) != -1) {
                        os.write(buf, 0, n);
                        total += n;
                    }
                } finally {
                    os.close();
                    is.close();
                }
                // A body that differs from the announced length is discarded; for example, 900
                // bytes of an announced 1000 fails.
                if (length >= 0 && length != total) {
                    tmp.delete();
                    return false;
                }
                // The rename result decides the outcome, so a failed rename also reports false.
                return tmp.renameTo(new File(path));
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            tmp.delete();
            return false;
        }
    }

    // The image entry of the ad's zip, or null when the zip or entry is missing or not an image.
    public static BitmapDrawable loadBitmap(String zipPath, String entry) {
        try {
            ZipFile zip = new ZipFile(zipPath);
            try {
                ZipEntry ze = zip.getEntry(entry);
                if (ze == null) return null;
                InputStream is = zip.getInputStream(ze);
                Bitmap bmp = BitmapFactory.decodeStream(is);
                is.close();
                // decodeStream gives null for data that is not an image, and that null is passed
                // on.
                return bmp == null ? null : new BitmapDrawable(bmp);
            } finally {
                zip.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static void openAdLink(Context context, String link, String name) {
        Log.i("ads", "open ad " + name + ": " + link);
        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (link.startsWith("market://")) {
            try {
                context.getPackageManager().getPackageInfo("com.android.vending", 0);
                it.setPackage("com.android.vending");
            } catch (PackageManager.NameNotFoundException e) {
                // no Play Store app: open the store's web page
                it.setData(Uri.parse(link.replaceFirst("market://", "https://play.google.com/store/apps/")));
            }
        }
        // If no app can handle the link, startActivity throws; the exception is printed instead of
        // propagated.
        try {
            context.startActivity(it);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void makeDirs(String path) {
        new File(path).mkdirs();
    }

    /**
     * Children are deleted depth-first because File.delete removes only empty folders. A plain
     * file has no listing and is deleted directly.
     */
    public static void deleteDir(String path) {
        File f = new File(path);
        File[] files = f.listFiles();
        if (files != null) {
            for (File child : files) deleteDir(child.getPath());
        }
        f.delete();
    }
}
