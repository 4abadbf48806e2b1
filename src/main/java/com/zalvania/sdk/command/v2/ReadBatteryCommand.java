/*
 * Reads a two-byte characteristic holding battery and temperature, stores both on the cached
 * beacon, then completes.
 */
package com.zalvania.sdk.command.v2;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.zalvania.sdk.ZalvaNia;
import com.zalvania.sdk.BrightUuidV2;
import com.zalvania.sdk.command.BleCommand;

public class ReadBatteryCommand extends BleCommand {
    @Override
    protected BluetoothGattCharacteristic getCharacteristic() {
        return this.gatt.getCharacteristic(BrightUuidV2.BRT_IBSERVICE_SERVICE__UUID, BrightUuidV2.BRT_CHARACTERISTIC_BATTERY_UUID);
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
            // Each byte is masked to 0..255, so 0xFA gives 250 rather than -6. The value must hold
            // at least two bytes.
            beacon.setBattery(0xff & value[0]);
            beacon.setTemperature(0xff & value[1]);
        }
        if (this.callback != null) {
            this.callback.onComplete(this);
        }
        return true;
    }

    @Override
    public String getName() {
        return "获取电量温度";
    }
}
