/*
 * Writes caller-supplied bytes to the V3 read-write characteristic and reports through a
 * WriteCallback as well as the command callback. A notification completes the command and passes
 * the changed value on to writeCallback. A refused write or a timeout sends writeCallback an error
 * with code -5.
 */
package com.zalvania.sdk.command2;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.zalvania.sdk.BRTThrowable;
import com.zalvania.sdk.BrightUuidV3;
import com.zalvania.sdk.callback.WriteCallback;
import com.zalvania.sdk.command.BleCommand;

import org.apache.commons.codec.binary.Hex;

/**
 * 兼容V3 写通
 * */
public class WriteCharacteristicCommand extends BleCommand {

    /**
     * Must not be null, because writeData, handleTimeout and onNotify all call it without a check.
     */
    private final WriteCallback writeCallback;

    private final byte[] data;

    public WriteCharacteristicCommand(byte[] data,WriteCallback writeCallback){
        this.writeCallback = writeCallback;
        this.data = data;
    }

    @Override
    protected BluetoothGattCharacteristic getCharacteristic() {
        return gatt.getCharacteristic(BrightUuidV3.BRT_IBSERVICE_SERVICE_UUID,BrightUuidV3.BRT_CHARACTERISTIC_READ_WRTITE_UUID);
    }

    @Override
    public void sendCommand() {
        writeData(data);
    }

    /**
     * Writes straight to the V3 read-write characteristic. A false return from writeCharacteristic
     * reports -5. A missing gatt or characteristic posts MSG_UNSUPPORTED_COMMAND.
     */
    @Override
    protected void writeData(byte[] data) {
        log("write: "+String.valueOf(Hex.encodeHex(data)).toUpperCase());
        // writtenData is set before the write attempt, so it holds the bytes even when the write
        // is refused.
        writtenData = data;
        BluetoothGatt bluetoothGatt = gatt.getGatt();
        BluetoothGattCharacteristic gattc = getCharacteristic();
        if(bluetoothGatt!=null && gattc!=null){
            gattc.setValue(data);
            // writeCharacteristic returns false when the Android stack cannot start the write, for
            // example while another GATT operation is still pending.
            boolean ws = bluetoothGatt.writeCharacteristic(gattc);
            if(!ws){
                writeCallback.onError(new BRTThrowable("设备繁忙！", -5));
            }
        } else {
            handler.sendMessage(handler.obtainMessage(MSG_UNSUPPORTED_COMMAND));
        }
    }

    /**
     * Base timeout handling runs first, then writeCallback receives the timeout error.
     */
    @Override
    public boolean handleTimeout() {
        super.handleTimeout();
        writeCallback.onError(new BRTThrowable("执行超时！", -5));
        return true;
    }

    @Override
    public boolean onNotify(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // This handler does not check which characteristic notified. It cancels the timeout,
        // completes the command callback, then passes the UUID and value to writeCallback, and
        // finally calls onSuccess.
        cancelTimeout();
        if(callback!=null) callback.onComplete(this);
        writeCallback.onCharacteristicChanged(characteristic.getUuid().toString(),characteristic.getValue());
        writeCallback.onSuccess();
        return true;
    }

    @Override
    public String getName() {
        return "writeCharacteristicV3";
    }
}
