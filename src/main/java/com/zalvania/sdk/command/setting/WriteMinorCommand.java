/*
 * Writes the minor number as two big-endian bytes to its own characteristic. Once the write
 * callback comes, it stores the number on the cached beacon and notifies the callback.
 */
package com.zalvania.sdk.command.setting;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.zalvania.sdk.ZalvaNia;
import com.zalvania.sdk.BrightUuid;
import com.zalvania.sdk.command.BleCommand;

import java.nio.ByteBuffer;

public class WriteMinorCommand extends BleCommand {
    private final int minor;

    public WriteMinorCommand(int minor) {
        this.minor = minor;
    }

    @Override
    protected BluetoothGattCharacteristic getCharacteristic() {
        return this.gatt.getCharacteristic(BrightUuid.BRT_IBSERVICE_SERVICE__UUID, BrightUuid.BRT_CHARACTERISTIC_MINOR_UUID);
    }

    @Override
    public void sendCommand() {
        // Minor 65535 becomes short -1 but is still sent as {0xFF, 0xFF}. A 0xffff mask on read,
        // as in ReadIBeaconCommand, restores 65535.
        this.writeData(ByteBuffer.allocate(2).putShort((short) minor).array());
    }

    @Override
    public boolean onWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        this.cancelTimeout();
        // A missing cached beacon only skips the local copy; completion is still reported.
        ZalvaNia beacon = this.getBeacon();
        if (beacon != null) {
            beacon.setMinor(minor);
        }
        if (this.callback != null) {
            this.callback.onComplete(this);
        }
        return true;
    }

    @Override
    public String getName() {
        return "写入Minor";
    }
}
