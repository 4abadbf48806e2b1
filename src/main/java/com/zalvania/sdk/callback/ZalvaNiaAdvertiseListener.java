/*
 * Receives the outcome of ZalvaNiaManager.startAdvertising, failures carrying a code.
 */
package com.zalvania.sdk.callback;

import com.zalvania.sdk.BRTThrowable;

public interface ZalvaNiaAdvertiseListener {
    void onStartSuccess();

    void onStartFailure(BRTThrowable error);
}
