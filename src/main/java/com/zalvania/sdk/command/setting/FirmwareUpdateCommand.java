/*
 * Sends a firmware image block by block to the OAD block characteristic. execute fetches the first
 * block and then takes the usual timeout-and-send path, with a 30 s limit. Each successful write
 * callback reports progress and either finishes, or fetches the next block, rearms the timeout and
 * writes again. A failed write ends the update with an error to both the listener and the command
 * callback.
 */
package com.zalvania.sdk.command.setting;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.zalvania.sdk.BRTThrowable;
import com.zalvania.sdk.BrightUuid;
import com.zalvania.sdk.FirmwareData;
import com.zalvania.sdk.callback.ZalvaNiaFirmWareUpdateListener;
import com.zalvania.sdk.command.BleCommand;
import com.zalvania.sdk.command.GattConnection;

public class FirmwareUpdateCommand extends BleCommand {

    private final FirmwareData firmware;
    private final ZalvaNiaFirmWareUpdateListener listener;
    private byte[] chunk = null;

    public FirmwareUpdateCommand(FirmwareData firmware, ZalvaNiaFirmWareUpdateListener listener) {
        this.firmware = firmware;
        this.listener = listener;
    }

    @Override
    protected BluetoothGattCharacteristic getCharacteristic() {
        return gatt.getCharacteristic(BrightUuid.BRT_OAD_SERVICE_UUID, BrightUuid.BRT_OAD_CHARACTERISTIC_BLOCK_UUID);
    }

    @Override
    public void execute(GattConnection bleGatt) {
        this.log("");
        // 30,000 ms instead of the default 10,000; because onWrite rearms it for each block, the
        // limit applies per block, not to the whole image.
        this.setTimeoutMillis(30000);
        // Fetched before super.execute, which calls sendCommand, so chunk is set when the first
        // write goes out.
        this.chunk = firmware.nextBlock();
        super.execute(bleGatt);

    }

    @Override
    public void sendCommand() {
        // A busy retry calls this again with the same chunk, because chunk only advances in
        // onWrite.
        writeData(chunk);
    }


    @Override
    public boolean onWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

        System.out.println("onCharacteristicWrite:" + status);

        // Cancelled before the status check, so neither outcome can be followed by a timeout error
        // for this block.
        this.cancelTimeout();
        if (status != BluetoothGatt.GATT_SUCCESS) {
            System.out.println("onCharacteristicWrite:写入失败!");
            // A rejected block ends the update: no further block is sent.
            if (listener != null) {
                listener.onError(new BRTThrowable("写入固件数据失败!", -5));
            }
            if (this.callback != null) {
                this.callback.onError(this, 4, "写入固件数据失败!");
            }
            return true;
        }
        // Checked before any further block is fetched, so the finish is detected right after the
        // write that carried the last block.
        if (this.firmware.isFinished()) {
            //完成了
            this.log("");
            if (listener != null) {
                // Progress is reported as total of total, so the listener sees full progress
                // before onFinish.
                listener.onProgress(firmware.getTotal(), firmware.getTotal());//完成了
                listener.onFinish();
            }
            if (this.callback != null) {
                this.callback.onComplete(this);
            }
            return true;
        } else {
            if (listener != null) {
                listener.onProgress(firmware.getProgress(), firmware.getTotal());
            }
            this.chunk = firmware.nextBlock();
            // A null block also ends the command with completion, but without onFinish or a final
            // progress call to the listener.
            if (this.chunk == null) {
                if (this.callback != null) {
                    this.callback.onComplete(this);
                }
                return true;
            } else {
                // Rearmed before the next write, which gives each block its own 30 s window.
                this.startTimeout();
                this.sendCommand();
            }
        }
        return true;

    }

}
