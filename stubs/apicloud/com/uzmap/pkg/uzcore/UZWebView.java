// Stands in for the APICloud engine's class of that name, which cannot be had here.
package com.uzmap.pkg.uzcore;

import android.content.Context;

/**
 * The engine's web view; here it only carries the app's Context to the modules.
 */
public class UZWebView {

    private final Context context;

    public UZWebView(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
