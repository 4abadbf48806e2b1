/*
 * Three outcomes of a write: a notified characteristic value, success, or an error.
 */
package com.zalvania.sdk.callback;

import com.zalvania.sdk.BRTThrowable;

public interface WriteCallback {
    void onCharacteristicChanged(String uuid, byte[] value);

    void onSuccess();

    void onError(BRTThrowable error);
}
