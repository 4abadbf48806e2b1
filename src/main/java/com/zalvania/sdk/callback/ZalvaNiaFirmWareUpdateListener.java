/*
 * Firmware update events; FirmwarePrepareCommand reports its timeout through onError with code -5.
 */
package com.zalvania.sdk.callback;

import com.zalvania.sdk.BRTThrowable;

public interface ZalvaNiaFirmWareUpdateListener {
    void onProgress(int progress, int max);

    void onError(BRTThrowable error);

    void onFinish();
}
