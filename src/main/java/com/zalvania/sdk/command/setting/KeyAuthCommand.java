package com.zalvania.sdk.command.setting;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.zalvania.sdk.BrightUuid;
import com.zalvania.sdk.command.BleCommand;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

public class KeyAuthCommand extends BleCommand {
    private final String appKeyPlus01;

    public KeyAuthCommand(String appKeyPlus01) {
        this.appKeyPlus01 = appKeyPlus01;
    }

    @Override
    protected BluetoothGattCharacteristic getCharacteristic() {
        return this.gatt.getCharacteristic(BrightUuid.BRT_IBSERVICE_SERVICE__UUID, BrightUuid.BRT_CHARACTERISTIC_KEY_UUID);
    }

    @Override
    public void sendCommand() {
        try {
            this.writeData(Hex.decodeHex(appKeyPlus01.toCharArray()));
        } catch (DecoderException e) {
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
        return "校验APPKEY";
    }
}
