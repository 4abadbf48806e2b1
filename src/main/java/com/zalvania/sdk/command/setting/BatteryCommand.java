/*
 * Reads the battery characteristic of the iBeacon service and stores its first byte on the
 * command's beacon.
 */
package com.zalvania.sdk.command.setting;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.zalvania.sdk.ZalvaNia;
import com.zalvania.sdk.BrightUuid;
import com.zalvania.sdk.command.BleCommand;

public class BatteryCommand extends BleCommand {
    @Override
    protected BluetoothGattCharacteristic getCharacteristic() {
        return this.gatt.getCharacteristic(BrightUuid.BRT_IBSERVICE_SERVICE__UUID, BrightUuid.BRT_CHARACTERISTIC_BATTERY_UUID);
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
            // Masked to 0–255, so a byte 0xE4 stores 228 rather than -28; an empty value throws
            // ArrayIndexOutOfBoundsException here.
            beacon.setBattery(0xff & value[0]);
        }
        // Completion is reported even when no beacon is attached.
        if (this.callback != null) {
            this.callback.onComplete(this);
        }
        return true;
    }

    @Override
    public String getName() {
        return "获取电量";
    }
}
