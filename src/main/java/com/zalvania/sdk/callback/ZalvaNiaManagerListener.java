/*
 * Scan events: the current beacon list, a newly seen beacon, one that is gone, and errors.
 */
package com.zalvania.sdk.callback;

import com.zalvania.sdk.BRTThrowable;
import com.zalvania.sdk.ZalvaNia;

import java.util.ArrayList;

public interface ZalvaNiaManagerListener {
    void onUpdateBeacon(ArrayList<ZalvaNia> list);

    void onNewBeacon(ZalvaNia beacon);

    void onGoneBeacon(ZalvaNia beacon);

    void onError(BRTThrowable error);
}
