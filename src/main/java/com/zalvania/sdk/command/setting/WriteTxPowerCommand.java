/*
 * Writes the transmit power as one raw byte, but caches on the beacon the value
 * Util.matchTXValueV3_NEW returns for it. ReadParamsCommand passes the byte it reads through that
 * same mapping. For txPower in 0..255, both paths therefore store the same form.
 */
package com.zalvania.sdk.command.setting;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.zalvania.sdk.ZalvaNia;
import com.zalvania.sdk.BrightUuid;
import com.zalvania.sdk.utils.Util;
import com.zalvania.sdk.command.BleCommand;

public class WriteTxPowerCommand extends BleCommand {
    private final int txPower;

    public WriteTxPowerCommand(int txPower) {
        this.txPower = txPower;
    }

    @Override
    protected BluetoothGattCharacteristic getCharacteristic() {
        return this.gatt.getCharacteristic(BrightUuid.BRT_IBSERVICE_SERVICE__UUID, BrightUuid.BRT_CHARACTERISTIC_TXPOWER_UUID);
    }

    @Override
    public void sendCommand() {
        // The cast keeps the low eight bits, so 256 would be sent as 0x00.
        this.writeData(new byte[]{(byte) txPower});
    }

    @Override
    public boolean onWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        this.cancelTimeout();
        ZalvaNia beacon = this.getBeacon();
        if (beacon != null) {
            // The mapping is applied to the requested int, not to the byte that was sent.
            beacon.setTxPower(Util.matchTXValueV3_NEW(txPower));
        }
        if (this.callback != null) {
            this.callback.onComplete(this);
        }
        return true;
    }

    @Override
    public String getName() {
        return "写入发射功率";
    }
}
