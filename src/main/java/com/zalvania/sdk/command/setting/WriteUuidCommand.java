/*
 * Writes a beacon UUID, given as hex text with or without dashes, as raw bytes. On success, the
 * cached beacon gets the normalized lowercase form. Malformed text ends the command with error
 * code 4 and no write.
 */
package com.zalvania.sdk.command.setting;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.zalvania.sdk.ZalvaNia;
import com.zalvania.sdk.BrightUuid;
import com.zalvania.sdk.command.BleCommand;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

public class WriteUuidCommand extends BleCommand {
    private final String uuid;

    public WriteUuidCommand(String uuid) {
        this.uuid = uuid;
    }

    @Override
    protected BluetoothGattCharacteristic getCharacteristic() {
        return this.gatt.getCharacteristic(BrightUuid.BRT_IBSERVICE_SERVICE__UUID, BrightUuid.BRT_CHARACTERISTIC_UUID_UUID);
    }

    @Override
    public void sendCommand() {
        try {
            // Dashes are stripped first, so "00112233-4455-6677-8899-aabbccddeeff" becomes 32 hex
            // digits and 16 bytes. The length is not checked: any even count of hex digits is
            // written.
            this.writeData(Hex.decodeHex(uuid.replace("-", "").toCharArray()));
        } catch (DecoderException e) {
            // Nothing went out, so the timeout is cancelled and the error is reported here.
            this.cancelTimeout();
            if (this.callback != null) {
                this.callback.onError(this, 4, "UUID格式错误");
            }
        }
    }

    @Override
    public boolean onWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        this.cancelTimeout();
        ZalvaNia beacon = this.getBeacon();
        if (beacon != null) {
            // The UUID is stored without dashes and in lowercase, the same form ReadIBeaconCommand
            // produces with Hex.encodeHex.
            beacon.setUuid(uuid.replace("-", "").toLowerCase());
        }
        if (this.callback != null) {
            this.callback.onComplete(this);
        }
        return true;
    }

    @Override
    public String getName() {
        return "写入设备UUID";
    }
}
