/*
 * Reads the name characteristic, decodes it as UTF-8 and stores the trimmed text as the cached
 * beacon's name.
 */
package com.zalvania.sdk.command.v2;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.zalvania.sdk.ZalvaNia;
import com.zalvania.sdk.BrightUuidV2;
import com.zalvania.sdk.command.BleCommand;

import java.nio.charset.StandardCharsets;

public class ReadNameCommand extends BleCommand {
    @Override
    protected BluetoothGattCharacteristic getCharacteristic() {
        return this.gatt.getCharacteristic(BrightUuidV2.BRT_IBSERVICE_SERVICE__UUID, BrightUuidV2.BRT_CHARACTERISTIC_NAME_UUID);
    }

    @Override
    public void sendCommand() {
        this.readData();
    }

    @Override
    public boolean onRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        this.cancelTimeout();
        byte[] value = characteristic.getValue();
        ZalvaNia beacon = this.getBeacon();
        if (beacon != null) {
            // trim drops leading and trailing characters up to U+0020, including NUL, so zero
            // bytes around the name never reach the cached name.
            beacon.setName(new String(value, StandardCharsets.UTF_8).trim());
        }
        if (this.callback != null) {
            this.callback.onComplete(this);
        }
        return true;
    }

    @Override
    public String getName() {
        return "获取设备名称";
    }
}
