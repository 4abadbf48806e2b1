/*
 * Writes FirmwareData.getHead() to the OAD identify characteristic and reports completion when the
 * write callback arrives; a timeout is also passed to the update listener.
 */
package com.zalvania.sdk.command.setting;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.zalvania.sdk.BRTThrowable;
import com.zalvania.sdk.BrightUuid;
import com.zalvania.sdk.FirmwareData;
import com.zalvania.sdk.callback.ZalvaNiaFirmWareUpdateListener;
import com.zalvania.sdk.command.BleCommand;

/**
 * Announces the image (its head) on the OAD identify characteristic; FirmwareUpdateCommand then sends the blocks.
 */
public class FirmwarePrepareCommand extends BleCommand {

    private final FirmwareData firmware;
    private final ZalvaNiaFirmWareUpdateListener listener;

    public FirmwarePrepareCommand(FirmwareData firmware, ZalvaNiaFirmWareUpdateListener listener) {
        this.firmware = firmware;
        this.listener = listener;
    }

    @Override
    protected BluetoothGattCharacteristic getCharacteristic() {
        return gatt.getCharacteristic(BrightUuid.BRT_OAD_SERVICE_UUID, BrightUuid.BRT_OAD_CHARACTERISTIC_IDENTIFY_UUID);
    }

    @Override
    public void sendCommand() {
        // The head is big-endian: image length, hardware type, firmware number; e.g. a 1000-byte
        // image with type 3 and number 7 gives 00 00 03 E8 00 03 00 07.
        writeData(firmware.getHead());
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
    public boolean handleTimeout() {
        if (listener != null) {
            // The listener is told first, with code -5; then the base timeout handling runs and
            // its result is returned.
            listener.onError(new BRTThrowable(getName() + " 执行超时！", -5));
        }
        return super.handleTimeout();
    }

    @Override
    public String getName() {
        return "准备固件升级";
    }
}
