// Stands in for the APICloud engine's class of that name, which cannot be had here.
package com.uzmap.pkg;

import android.app.Activity;

/**
 * The app's entry activity; notifications open it.
 */
public class EntranceActivity extends Activity {
}
