/*
 * Events of a beacon connection: state changes, whole-beacon reads and writes, single
 * characteristic reads, writes and notifications, each raw value with its uuid and status, and
 * errors.
 */
package com.zalvania.sdk.callback;

import com.zalvania.sdk.BRTThrowable;
import com.zalvania.sdk.ZalvaNia;

public interface ZalvaNiaConnectionListener {
    /**
     * newState 1: connected and ready; 2: disconnected, with status telling why.
     */
    void onConnectedState(int newState, int status);

    void onBeaconRead(ZalvaNia beacon);

    void onBeaconWrite(ZalvaNia beacon, int status);

    void onCharacteristicRead(String uuid, int status, byte[] value);

    void onCharacteristicWrite(String uuid, int status, byte[] value);

    void onCharacteristicChanged(String uuid, int status, byte[] value);

    void onError(BRTThrowable error);
}
