/*
 * Writes the auto-sleep setting as a single byte. When the write is acknowledged, it copies the
 * same int onto the cached beacon and reports completion.
 */
package com.zalvania.sdk.command.setting;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.zalvania.sdk.ZalvaNia;
import com.zalvania.sdk.BrightUuid;
import com.zalvania.sdk.command.BleCommand;

public class WriteAutoSleepCommand extends BleCommand {
    private final int autoSleep;

    public WriteAutoSleepCommand(int autoSleep) {
        this.autoSleep = autoSleep;
    }

    @Override
    protected BluetoothGattCharacteristic getCharacteristic() {
        return this.gatt.getCharacteristic(BrightUuid.BRT_IBSERVICE_SERVICE__UUID, BrightUuid.BRT_CHARACTERISTIC_AUTO_SLEEP_UUID);
    }

    @Override
    public void sendCommand() {
        // Only the low eight bits survive the cast: 1 is sent as 0x01 and 256 as 0x00.
        this.writeData(new byte[]{(byte) autoSleep});
    }

    @Override
    public boolean onWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        this.cancelTimeout();
        // getBeacon can return null; then only the callback hears of the write.
        ZalvaNia beacon = this.getBeacon();
        if (beacon != null) {
            beacon.setAutoSleep(autoSleep);
        }
        if (this.callback != null) {
            this.callback.onComplete(this);
        }
        return true;
    }

    @Override
    public String getName() {
        return "写入自动休眠";
    }
}
