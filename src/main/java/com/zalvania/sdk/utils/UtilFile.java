package com.zalvania.sdk.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UtilFile {

    private static final int TIMEOUT_MILLIS = 10 * 1000;

    /**
     * True when the cache file of url exists and is not empty.
     */
    public static boolean exitesFile(Context context, String url) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        File file = StorageUtils.getDataPath(context, url);
        return file.isFile() && file.length() > 0;
    }

    public static byte[] file2Byte(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return readAll(in);
        } catch (Exception e) {
            L.d("read " + path + " failed: " + e);
            return null;
        }
    }

    /**
     * Downloads url as given and caches it at StorageUtils.getDataPath. Returns null on any
     * failure or a status other than 200.
     */
    public static byte[] url2Byte(Context context, String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            if (connection.getResponseCode() != 200) {
                return null;
            }
            byte[] data;
            try (InputStream in = connection.getInputStream()) {
                data = readAll(in);
            }
            // Written beside the cache file and renamed, so a failed write never leaves a
            // truncated file that exitesFile would accept.
            File file = StorageUtils.getDataPath(context, url);
            File part = new File(file.getPath() + ".part");
            try (FileOutputStream out = new FileOutputStream(part)) {
                out.write(data);
            }
            if (!part.renameTo(file)) {
                part.delete();
                return null;
            }
            return data;
        } catch (Exception e) {
            L.d("download " + url + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }
}
