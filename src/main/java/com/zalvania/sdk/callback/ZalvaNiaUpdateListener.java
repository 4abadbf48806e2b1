/*
 * Receives the Hardware result of a firmware check.
 */
package com.zalvania.sdk.callback;

import com.zalvania.sdk.Hardware;

public interface ZalvaNiaUpdateListener {
    void onFirmWareUpdate(Hardware hardware);
}
