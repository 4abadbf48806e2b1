/*
 * Writes an iBeacon uuid, major and minor as one 20-byte value to a characteristic of the V2
 * service. After the write callback it mirrors the values into the cached beacon and reports
 * completion.
 */
package com.zalvania.sdk.command.v2;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.zalvania.sdk.ZalvaNia;
import com.zalvania.sdk.BrightUuidV2;
import com.zalvania.sdk.command.BleCommand;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class UpdateIBeaconCommand extends BleCommand {
    private final String uuid;
    private final int major;
    private final int minor;

    public UpdateIBeaconCommand(String uuid, int major, int minor) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
    }

    @Override
    protected BluetoothGattCharacteristic getCharacteristic() {
        return this.gatt.getCharacteristic(BrightUuidV2.BRT_IBSERVICE_SERVICE__UUID, BrightUuidV2.BRT_CHARACTERISTIC_IBEACON_UUID);
    }

    @Override
    public void sendCommand() {
        try {
            // The uuid has its dashes removed, is hex-decoded, then padded with zeros or cut to 16
            // bytes. Major and minor follow as big-endian shorts that keep only their low 16 bits,
            // so major 65537 goes out as 1.
            this.writeData(ByteBuffer.allocate(20).put(Arrays.copyOf(Hex.decodeHex(uuid.replace("-", "").toCharArray()), 16))
                    .putShort((short) major).putShort((short) minor).array());
        } catch (DecoderException e) {
            // Odd-length or non-hex uuid text ends up here. Nothing was written, so the timeout is
            // cancelled and error code 4 is reported instead.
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
            beacon.setUuid(uuid.replace("-", "").toLowerCase());
            beacon.setMajor(major);
            beacon.setMinor(minor);
        }
        if (this.callback != null) {
            this.callback.onComplete(this);
        }
        return true;
    }

    @Override
    public String getName() {
        return "写入iBeacon参数";
    }
}
