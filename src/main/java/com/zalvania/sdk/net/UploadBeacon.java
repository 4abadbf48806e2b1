/*
 * Gives this install a random id that persists in private SharedPreferences, and describes the
 * phone from the Build fields. Both getDeviceID calls and the instance read through the
 * application context when one is available.
 */
package com.zalvania.sdk.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

/**
 * Identifies this install and phone to the vendor's server.
 */
public class UploadBeacon {

    private static final String PREFS = "zalvania_sdk";
    private static final String KEY_DEVICE_ID = "device_id";

    private final Context context;

    public UploadBeacon(Context context) {
        Context application = context.getApplicationContext();
        // Falls back to the context as given when it has no application context.
        this.context = application != null ? application : context;
    }

    /**
     * A random id made on first use and kept in the app's preferences.
     */
    public String getDeviceID() {
        // The class-wide lock stops two first calls in this process from each creating and storing
        // a different id.
        synchronized (UploadBeacon.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String id = prefs.getString(KEY_DEVICE_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                // apply writes to disk in the background, but the in-memory preferences are
                // updated at once, so later reads return this id.
                prefs.edit().putString(KEY_DEVICE_ID, id).apply();
            }
            return id;
        }
    }

    public String getDeviceInfo() {
        // Gives "MANUFACTURER MODEL Android RELEASE", separated by spaces.
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }
}
