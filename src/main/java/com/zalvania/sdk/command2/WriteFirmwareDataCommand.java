/*
 * Streams firmware data blocks: execute builds the first block before starting. Each valid reply
 * then either finishes, when firmwareData reports isFinished, or reports progress, builds the next
 * block and sends it under a fresh timeout. firmwareData tracks the position across replies.
 */
package com.zalvania.sdk.command2;

import com.zalvania.sdk.FirmwareData;
import com.zalvania.sdk.callback.ZalvaNiaFirmWareUpdateListener;
import com.zalvania.sdk.command.GattConnection;

public class WriteFirmwareDataCommand extends BaseBeaconQuery {

    private final FirmwareData firmwareData;

    private final ZalvaNiaFirmWareUpdateListener listener;

    private byte[] firmwareBytes = null;

    public WriteFirmwareDataCommand(FirmwareData wareData,ZalvaNiaFirmWareUpdateListener listener){
        this.firmwareData = wareData;
        this.listener = listener;
    }

    @Override
    public void execute(GattConnection bleGatt) {
        log("固件数据写入开始！");
        // The first block is built before the base execute, so sendCommand has bytes to write.
        firmwareBytes = CommandBuilder.buildFirmwareData(firmwareData.nextBlock());
        super.execute(bleGatt);
    }

    @Override
    public void sendCommand() {
        writeData(firmwareBytes);
    }

    @Override
    public boolean processData(byte[] data) {
        if(isValidHeader(data)) {
            cancelTimeout();
            if(firmwareData.isFinished()){
                log("固件数据写入完成！");
                // On finish, progress is reported as total of total, for example 100 of 100,
                // before onComplete.
                if(listener!=null) listener.onProgress(firmwareData.getTotal(),firmwareData.getTotal());
                if(callback!=null) callback.onComplete(this);
            }else {
                // Progress is read before nextBlock is called for the following block.
                if(listener!=null) listener.onProgress(firmwareData.getProgress(),firmwareData.getTotal());
                firmwareBytes = CommandBuilder.buildFirmwareData(firmwareData.nextBlock());
                startTimeout();
                sendCommand();
            }
            return true;
        }
        return false;
    }

    @Override
    public String getName() {
        return "写入固件数据";
    }
}
