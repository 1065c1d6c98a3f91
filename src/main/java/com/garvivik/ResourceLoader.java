package com.garvivik;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;

public final class ResourceLoader {

    // Returns the id of the layout, or 0 if the app has none by that name.
    public static int getResourceId(Context context, String name) {
        // Only the layout type in the app's own package is searched.
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    // Returns the asset image at path, or null if the asset is missing.
    public static BitmapDrawable loadDrawable(Context context, String path) {
        try {
            InputStream is = context.getAssets().open(path);
            // decodeStream gives null for non-image data, and the drawable then holds no bitmap.
            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(is));
            is.close();
            return drawable;
        } catch (IOException e) {
            return null;
        }
    }
}
