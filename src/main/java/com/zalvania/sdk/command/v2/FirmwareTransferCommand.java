/*
 * Streams a firmware image to the block characteristic inside one command. execute loads the first
 * block, and each write callback then fails the update, finishes it, or loads and sends the next
 * block under a fresh timeout. Progress and failure go to the listener, while the command callback
 * hears only the final outcome. FirmwareData carries the position: nextBlock is called once per
 * write, and isFinished is checked after each acknowledged write.
 */
package com.zalvania.sdk.command.v2;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.zalvania.sdk.BRTThrowable;
import com.zalvania.sdk.BrightUuidV2;
import com.zalvania.sdk.FirmwareData;
import com.zalvania.sdk.callback.ZalvaNiaFirmWareUpdateListener;
import com.zalvania.sdk.command.BleCommand;
import com.zalvania.sdk.command.GattConnection;

/**
 * Writes the image block by block; each acknowledged write reports progress and sends the next block, a rejected
 * one ends the update.
 */
public class FirmwareTransferCommand extends BleCommand {

    private final FirmwareData firmware;
    private final ZalvaNiaFirmWareUpdateListener listener;
    /**
     * Holds the block currently in flight. sendCommand writes it, and it is replaced before each
     * further send.
     */
    private byte[] chunk = null;

    public FirmwareTransferCommand(FirmwareData firmware, ZalvaNiaFirmWareUpdateListener listener) {
        this.firmware = firmware;
        this.listener = listener;
    }

    @Override
    protected BluetoothGattCharacteristic getCharacteristic() {
        return gatt.getCharacteristic(BrightUuidV2.BRT_IBSERVICE_SERVICE__UUID, BrightUuidV2.BRT_CHARACTERISTIC_FIRMWARE_BLOCK_UUID);
    }

    @Override
    public void execute(GattConnection bleGatt) {
        // sendCommand writes chunk, so the first block must be loaded before the base execute
        // runs.
        this.chunk = firmware.nextBlock();
        super.execute(bleGatt);
    }

    @Override
    public void sendCommand() {
        writeData(chunk);
    }

    @Override
    public boolean onWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        this.cancelTimeout();
        // A rejected block stops the transfer: no further block is fetched. The listener and the
        // callback both get the failure, the callback with code 4.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            if (listener != null) {
                listener.onError(new BRTThrowable(getName() + "失败!", -5));
            }
            if (this.callback != null) {
                this.callback.onError(this, 4, getName() + "失败!");
            }
            return true;
        }
        // Checked only after a successful acknowledgement, so finish is reported once the last
        // block has been confirmed. Progress is then given as total of total before onFinish.
        if (firmware.isFinished()) {
            if (listener != null) {
                listener.onProgress(firmware.getTotal(), firmware.getTotal());
                listener.onFinish();
            }
            if (this.callback != null) {
                this.callback.onComplete(this);
            }
        } else {
            if (listener != null) {
                listener.onProgress(firmware.getProgress(), firmware.getTotal());
            }
            // cancelTimeout ran at the top of this method, so a new timeout starts for each block
            // before it is sent. For example, a three-block image gives three writes and three
            // timeouts within this one command.
            this.chunk = firmware.nextBlock();
            this.startTimeout();
            this.sendCommand();
        }
        return true;
    }

    @Override
    public boolean handleTimeout() {
        if (listener != null) {
            // The listener is told of the timeout before the base handling runs.
            listener.onError(new BRTThrowable(getName() + " 执行超时！", -5));
        }
        return super.handleTimeout();
    }

    @Override
    public String getName() {
        return "写入固件数据";
    }
}
