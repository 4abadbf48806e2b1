/*
 * Sends the battery interval as a four-byte big-endian int. After the write callback, it records
 * the value on the cached beacon and completes. No narrowing happens, unlike the two-byte interval
 * writers, so the whole int reaches the device.
 */
package com.zalvania.sdk.command.setting;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.zalvania.sdk.ZalvaNia;
import com.zalvania.sdk.BrightUuid;
import com.zalvania.sdk.command.BleCommand;

import java.nio.ByteBuffer;

public class WriteBatteryIntervalCommand extends BleCommand {
    private final int batteryIntervalMillis;

    public WriteBatteryIntervalCommand(int batteryIntervalMillis) {
        this.batteryIntervalMillis = batteryIntervalMillis;
    }

    @Override
    protected BluetoothGattCharacteristic getCharacteristic() {
        return this.gatt.getCharacteristic(BrightUuid.BRT_IBSERVICE_SERVICE__UUID, BrightUuid.BRT_CHARACTERISTIC_BATTERYINTERVAL_UUID);
    }

    @Override
    public void sendCommand() {
        // 60000 ms is sent as {0x00, 0x00, 0xEA, 0x60}; negative values go out in two's
        // complement.
        this.writeData(ByteBuffer.allocate(4).putInt(batteryIntervalMillis).array());
    }

    @Override
    public boolean onWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        this.cancelTimeout();
        ZalvaNia beacon = this.getBeacon();
        if (beacon != null) {
            // Cached state changes only in this callback, never when the command is built or sent.
            beacon.setBatteryIntervalMillis(batteryIntervalMillis);
        }
        if (this.callback != null) {
            this.callback.onComplete(this);
        }
        return true;
    }

    @Override
    public String getName() {
        return "写入电量间隔";
    }
}
