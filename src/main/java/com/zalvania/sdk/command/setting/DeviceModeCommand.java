/*
 * Reads the device mode byte with a GATT read. onRead cancels the timeout, stores the mode on the
 * beacon if one is set, and reports completion.
 */
package com.zalvania.sdk.command.setting;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.zalvania.sdk.ZalvaNia;
import com.zalvania.sdk.BrightUuid;
import com.zalvania.sdk.command.BleCommand;

import java.nio.ByteBuffer;

public class DeviceModeCommand extends BleCommand {

    @Override
    protected BluetoothGattCharacteristic getCharacteristic() {
        return this.gatt.getCharacteristic(
                BrightUuid.BRT_IBSERVICE_SERVICE__UUID,
                BrightUuid.BRT_CHARACTERISTIC_DEVOPUB_UUID
                );
    }

    @Override
    public void sendCommand() {
        this.readData();
    }

    @Override
    public boolean onRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        //取得硬件交互的数据
        this.cancelTimeout();
        byte[] value = characteristic.getValue();
        // Taken unsigned from the first byte, giving 0 to 255; an empty value makes get(0) throw
        // IndexOutOfBoundsException.
        int mode = 0xff & ByteBuffer.wrap(value).get(0);
        System.out.println("DeviceMode:" + mode);
        ZalvaNia beacon = this.getBeacon();
        if (beacon != null) {
            beacon.setDeviceMode(mode);
        }
        if (this.callback != null){
            this.callback.onComplete(this);
        }
        return true;
    }

    @Override
    public String getName() {
        // The empty name becomes the empty message of the timeout error.
        return "";
    }

}
