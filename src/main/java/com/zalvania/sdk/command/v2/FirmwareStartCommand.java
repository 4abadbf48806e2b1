/*
 * Sends the head bytes that FirmwareData supplies to the v2 head characteristic in a single write.
 * Success is reported only through the command callback. The update listener hears from this
 * command only on timeout: it gets error -5 before the base timeout handling decides the return
 * value.
 */
package com.zalvania.sdk.command.v2;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.zalvania.sdk.BRTThrowable;
import com.zalvania.sdk.BrightUuidV2;
import com.zalvania.sdk.FirmwareData;
import com.zalvania.sdk.callback.ZalvaNiaFirmWareUpdateListener;
import com.zalvania.sdk.command.BleCommand;

/**
 * Writes the image head (length, hardware type, firmware number); FirmwareTransferCommand then sends the blocks.
 */
public class FirmwareStartCommand extends BleCommand {

    private final FirmwareData firmware;
    /**
     * May be null; every use is guarded, so a null listener silences timeout reports.
     */
    private final ZalvaNiaFirmWareUpdateListener listener;

    public FirmwareStartCommand(FirmwareData firmware, ZalvaNiaFirmWareUpdateListener listener) {
        this.firmware = firmware;
        this.listener = listener;
    }

    @Override
    protected BluetoothGattCharacteristic getCharacteristic() {
        return gatt.getCharacteristic(BrightUuidV2.BRT_IBSERVICE_SERVICE__UUID, BrightUuidV2.BRT_CHARACTERISTIC_FIRMWARE_HEAD_UUID);
    }

    @Override
    public void sendCommand() {
        // getHead is read each time sendCommand runs, so the firmware object must already hold the
        // image.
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
            // The listener is told first, then super.handleTimeout runs and supplies the result.
            listener.onError(new BRTThrowable(getName() + " 执行超时！", -5));
        }
        return super.handleTimeout();
    }

    @Override
    public String getName() {
        return "写入固件头";
    }
}
