/*
 * Writes the measured power as a single signed byte. After the write callback, it stores the value
 * on the cached beacon and reports completion.
 */
package com.zalvania.sdk.command.setting;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.zalvania.sdk.ZalvaNia;
import com.zalvania.sdk.BrightUuid;
import com.zalvania.sdk.command.BleCommand;

public class WriteMeasuredPowerCommand extends BleCommand {
    private final int measuredPower;

    public WriteMeasuredPowerCommand(int measuredPower) {
        this.measuredPower = measuredPower;
    }

    @Override
    protected BluetoothGattCharacteristic getCharacteristic() {
        return this.gatt.getCharacteristic(BrightUuid.BRT_IBSERVICE_SERVICE__UUID, BrightUuid.BRT_CHARACTERISTIC_MEASUREDPOWER_UUID);
    }

    @Override
    public void sendCommand() {
        // Negative values survive the cast as two's complement: -59 is sent as 0xC5.
        // ReadParamsCommand reads this byte back without a mask, so it returns as -59 rather than
        // 197.
        this.writeData(new byte[]{(byte) measuredPower});
    }

    @Override
    public boolean onWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        this.cancelTimeout();
        ZalvaNia beacon = this.getBeacon();
        if (beacon != null) {
            beacon.setMeasuredPower(measuredPower);
        }
        if (this.callback != null) {
            this.callback.onComplete(this);
        }
        return true;
    }

    @Override
    public String getName() {
        return "写入测量功率";
    }
}
