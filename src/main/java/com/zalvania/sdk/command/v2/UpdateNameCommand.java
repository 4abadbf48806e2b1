/*
 * Writes a device name as raw UTF-8 bytes to the name characteristic of the V2 service. On the
 * write callback it copies the name into the cached beacon and reports completion.
 */
package com.zalvania.sdk.command.v2;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.zalvania.sdk.ZalvaNia;
import com.zalvania.sdk.BrightUuidV2;
import com.zalvania.sdk.command.BleCommand;

import java.nio.charset.StandardCharsets;

public class UpdateNameCommand extends BleCommand {
    private final String name;

    public UpdateNameCommand(String name) {
        this.name = name;
    }

    @Override
    protected BluetoothGattCharacteristic getCharacteristic() {
        return this.gatt.getCharacteristic(BrightUuidV2.BRT_IBSERVICE_SERVICE__UUID, BrightUuidV2.BRT_CHARACTERISTIC_NAME_UUID);
    }

    @Override
    public void sendCommand() {
        // No length limit or terminator is added, unlike the V3 buildName, which cuts the name to
        // 16 bytes. A null name throws NullPointerException.
        this.writeData(name.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean onWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        this.cancelTimeout();
        ZalvaNia beacon = this.getBeacon();
        if (beacon != null) {
            beacon.setName(name);
        }
        if (this.callback != null) {
            this.callback.onComplete(this);
        }
        return true;
    }

    @Override
    public String getName() {
        return "写入设备名称";
    }
}
