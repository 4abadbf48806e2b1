// Stands in for the APICloud engine's class of that name, which cannot be had here.
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;

import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.UZWebView;

/**
 * Base class of a module; the engine creates it with the web view it serves.
 */
public class UZModule {

    protected Context mContext;

    public UZModule(UZWebView webView) {
        mContext = webView.getContext();
        UZResourcesIDFinder.init(mContext);
    }

    public Context getContext() {
        return mContext;
    }
}
