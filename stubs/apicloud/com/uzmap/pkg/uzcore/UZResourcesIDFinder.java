// Stands in for the APICloud engine's class of that name, which cannot be had here.
package com.uzmap.pkg.uzcore;

import android.content.Context;

/**
 * Looks the app's resources up by name.
 */
public class UZResourcesIDFinder {

    private static Context context;

    /**
     * Called by UZModule with the app's Context.
     */
    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static int getResDrawableID(String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
