/*
 * Writes the major number as two big-endian bytes and mirrors it onto the cached beacon once the
 * write is acknowledged. WriteMinorCommand does the same for the minor on its own characteristic.
 */
package com.zalvania.sdk.command.setting;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.zalvania.sdk.ZalvaNia;
import com.zalvania.sdk.BrightUuid;
import com.zalvania.sdk.command.BleCommand;

import java.nio.ByteBuffer;

public class WriteMajorCommand extends BleCommand {
    private final int major;

    public WriteMajorCommand(int major) {
        this.major = major;
    }

    @Override
    protected BluetoothGattCharacteristic getCharacteristic() {
        return this.gatt.getCharacteristic(BrightUuid.BRT_IBSERVICE_SERVICE__UUID, BrightUuid.BRT_CHARACTERISTIC_MAJOR_UUID);
    }

    @Override
    public void sendCommand() {
        // Major 10001 goes out as {0x27, 0x11}, and ReadIBeaconCommand decodes those bytes back to
        // 10001 with a 0xffff mask.
        this.writeData(ByteBuffer.allocate(2).putShort((short) major).array());
    }

    @Override
    public boolean onWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        this.cancelTimeout();
        ZalvaNia beacon = this.getBeacon();
        if (beacon != null) {
            beacon.setMajor(major);
        }
        if (this.callback != null) {
            this.callback.onComplete(this);
        }
        return true;
    }

    @Override
    public String getName() {
        return "写入Major";
    }
}
