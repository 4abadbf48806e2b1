/*
 * Reads the transmit power characteristic and turns its byte into a ZalvaNiaPower through
 * Util.matchTXValueV3_NEW.
 */
package com.zalvania.sdk.command.setting;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.zalvania.sdk.ZalvaNia;
import com.zalvania.sdk.BrightUuid;
import com.zalvania.sdk.utils.Util;
import com.zalvania.sdk.command.BleCommand;

public class TxPowerCommand extends BleCommand {
    @Override
    protected BluetoothGattCharacteristic getCharacteristic() {
        return this.gatt.getCharacteristic(BrightUuid.BRT_IBSERVICE_SERVICE__UUID, BrightUuid.BRT_CHARACTERISTIC_TXPOWER_UUID);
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
        // The byte is masked to 0–255 before the lookup, so 0x07 is looked up as 7 and a high byte
        // such as 0x80 as 128, not -128.
        if (beacon != null) {
            // the byte is the gear that Util.matchTXValue writes
            beacon.setTxPower(Util.matchTXValueV3_NEW(0xff & value[0]));
        }
        // Completion is reported even if no beacon is attached to receive the power.
        if (this.callback != null) {
            this.callback.onComplete(this);
        }
        return true;
    }

    @Override
    public String getName() {
        return "获取发射功率";
    }
}
