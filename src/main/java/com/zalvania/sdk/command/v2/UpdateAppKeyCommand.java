/*
 * Writes an app key, given as hex text, to the v2 app key characteristic; AppKeyAuthCommand reuses
 * this write unchanged. A malformed string ends the command with code 4 and no write, and no
 * beacon state is cached.
 */
package com.zalvania.sdk.command.v2;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.zalvania.sdk.BrightUuidV2;
import com.zalvania.sdk.command.BleCommand;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

public class UpdateAppKeyCommand extends BleCommand {
    private final String key;

    public UpdateAppKeyCommand(String key) {
        this.key = key;
    }

    @Override
    protected BluetoothGattCharacteristic getCharacteristic() {
        return this.gatt.getCharacteristic(BrightUuidV2.BRT_IBSERVICE_SERVICE__UUID, BrightUuidV2.BRT_CHARACTERISTIC_APPKEY_UUID);
    }

    @Override
    public void sendCommand() {
        try {
            // "0a1b" becomes {0x0A, 0x1B}. An odd length or a non-hex character throws before
            // writeData, and key must be non-null.
            this.writeData(Hex.decodeHex(key.toCharArray()));
        } catch (DecoderException e) {
            // No write went out, so the timeout is cancelled and the error reported here.
            this.cancelTimeout();
            if (this.callback != null) {
                this.callback.onError(this, 4, "APPKEY格式错误");
            }
        }
    }

    @Override
    public boolean onWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        this.cancelTimeout();
        if (this.callback != null) {
            this.callback.onComplete(this);
        }
        return true;
    }

    @Override
    public String getName() {
        return "写入APPKEY";
    }
}
