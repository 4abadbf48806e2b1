/*
 * Base for beacon read queries that send a command on the beacon service's read/write
 * characteristic and take the notified reply. A notification goes through onNotify to processData.
 * processData checks the reply header against the command just written, stops the timeout, lets
 * the subclass parse the bytes, then reports completion to the callback.
 */
package com.zalvania.sdk.command2;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.zalvania.sdk.BrightUuidV3;
import com.zalvania.sdk.command.BleCommand;

public abstract class BaseBeaconQuery extends BleCommand {

    @Override
    protected BluetoothGattCharacteristic getCharacteristic() {
        return gatt.getCharacteristic(
                BrightUuidV3.BRT_IBSERVICE_SERVICE_UUID,
                BrightUuidV3.BRT_CHARACTERISTIC_READ_WRTITE_UUID);
    }

    @Override
    public boolean onNotify(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] payload = characteristic.getValue();
        return processData(payload);
    }

    /**
     * Returns false for a reply whose header does not match, and leaves the timeout running.
     */
    public boolean processData(byte [] payload) {
        if(isValidHeader(payload)) {
            cancelTimeout();

            parsePayload(payload);

            if(callback != null) {
                callback.onComplete(this);
            }

            return true;
        }

        return false;
    }

    // A reply starts with the sent command code, or with 0x14 followed by it.
    public boolean isValidHeader(byte[] payload) {
        return payload[0] == writtenData[0] || (payload[0] == 0x14 && payload[1] == writtenData[0]);
    }

    public void parsePayload(byte[] payload) {}
}
