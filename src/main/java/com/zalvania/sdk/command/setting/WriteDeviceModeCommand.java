/*
 * Writes the device mode as one byte. On the write callback, it copies the mode to the cached
 * beacon and completes. ReadParamsCommand later reads the mode back from a packed byte through
 * BeaconModeMapper, while this writer sends the int as given.
 */
package com.zalvania.sdk.command.setting;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.zalvania.sdk.ZalvaNia;
import com.zalvania.sdk.BrightUuid;
import com.zalvania.sdk.command.BleCommand;

public class WriteDeviceModeCommand extends BleCommand {
    private final int deviceMode;

    public WriteDeviceModeCommand(int deviceMode) {
        this.deviceMode = deviceMode;
    }

    @Override
    protected BluetoothGattCharacteristic getCharacteristic() {
        return this.gatt.getCharacteristic(BrightUuid.BRT_IBSERVICE_SERVICE__UUID, BrightUuid.BRT_CHARACTERISTIC_DEVOPUB_UUID);
    }

    @Override
    public void sendCommand() {
        // The cast keeps the low eight bits, so modes 0 to 255 travel unchanged and 257 is sent as
        // 0x01.
        this.writeData(new byte[]{(byte) deviceMode});
    }

    @Override
    public boolean onWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        this.cancelTimeout();
        ZalvaNia beacon = this.getBeacon();
        if (beacon != null) {
            beacon.setDeviceMode(deviceMode);
        }
        if (this.callback != null) {
            this.callback.onComplete(this);
        }
        return true;
    }

    @Override
    public String getName() {
        return "写入设备模式";
    }
}
