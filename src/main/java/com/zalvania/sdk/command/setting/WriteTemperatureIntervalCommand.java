/*
 * Writes the temperature interval as a four-byte big-endian int. On the write callback, it stores
 * the requested value on the cached beacon and completes.
 */
package com.zalvania.sdk.command.setting;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.zalvania.sdk.ZalvaNia;
import com.zalvania.sdk.BrightUuid;
import com.zalvania.sdk.command.BleCommand;

import java.nio.ByteBuffer;

public class WriteTemperatureIntervalCommand extends BleCommand {
    private final int temperatureIntervalMillis;

    public WriteTemperatureIntervalCommand(int temperatureIntervalMillis) {
        this.temperatureIntervalMillis = temperatureIntervalMillis;
    }

    @Override
    protected BluetoothGattCharacteristic getCharacteristic() {
        return this.gatt.getCharacteristic(BrightUuid.BRT_IBSERVICE_SERVICE__UUID, BrightUuid.BRT_CHARACTERISTIC_TEMPERATUREINTERVAL_UUID);
    }

    @Override
    public void sendCommand() {
        // 300000 ms is sent as {0x00, 0x04, 0x93, 0xE0}; the full int range is written without
        // narrowing.
        this.writeData(ByteBuffer.allocate(4).putInt(temperatureIntervalMillis).array());
    }

    @Override
    public boolean onWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        this.cancelTimeout();
        // The cached interval changes only here, after the device has answered the write.
        ZalvaNia beacon = this.getBeacon();
        if (beacon != null) {
            beacon.setTemperatureIntervalMillis(temperatureIntervalMillis);
        }
        if (this.callback != null) {
            this.callback.onComplete(this);
        }
        return true;
    }

    @Override
    public String getName() {
        return "写入温度间隔";
    }
}
