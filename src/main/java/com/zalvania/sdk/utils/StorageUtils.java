package com.zalvania.sdk.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class StorageUtils {

    /**
     * The cache file of a firmware download: files/firmware/ plus the URL's last path segment,
     * or a hash of the URL when it has none (or only dots).
     */
    public static File getDataPath(Context context, String url) {
        File dir = new File(context.getFilesDir(), "firmware");
        dir.mkdirs();
        String name = Uri.parse(url).getLastPathSegment();
        if (name == null || name.replace(".", "").isEmpty()) {
            name = Integer.toHexString(url.hashCode());
        }
        return new File(dir, name.replaceAll("[^A-Za-z0-9._-]", "_"));
    }
}
