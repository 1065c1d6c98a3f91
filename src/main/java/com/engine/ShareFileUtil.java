package com.engine;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ShareFileUtil {
    /**
     * Copies the asset into the app's external files folder, readable by every app, and returns
     * the copy's absolute path; null when there is no such folder or the copy fails.
     */
    public static String getShareFileFromAsset(Context context, String name) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            return null;
        }
        // name is used as a path under dir, and an existing file of that name is overwritten.
        File file = new File(dir, name);
        try (InputStream in = context.getAssets().open(name);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            // The loop stops at end of stream, when read returns -1.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            Log.e("ShareFileUtil", "can't copy asset " + name, e);
            // After a failed copy, a partly written file may remain.
            return null;
        }
        // This runs after both streams are closed and makes the copy readable by all apps.
        file.setReadable(true, false);
        return file.getAbsolutePath();
    }
}
