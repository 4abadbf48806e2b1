/*
 * Writes the firmware header segment as a single command with a 10 second timeout. On timeout, the
 * listener gets an error naming this command before the base timeout handling runs.
 */
package com.zalvania.sdk.command2;

import com.zalvania.sdk.BRTThrowable;
import com.zalvania.sdk.FirmwareData;
import com.zalvania.sdk.callback.ZalvaNiaFirmWareUpdateListener;

public class WriteFirmwareHeadCommand extends BaseBeaconQuery {

    private final FirmwareData firmwareData;

    private final ZalvaNiaFirmWareUpdateListener listener;

    public WriteFirmwareHeadCommand(FirmwareData wareData,ZalvaNiaFirmWareUpdateListener listener){
        this.firmwareData = wareData;
        this.listener = listener;
        setTimeoutMillis(10*1000);
    }

    @Override
    public void sendCommand() {
        log("写入固件头开始!");
        writeData(CommandBuilder.buildFirmwareSegment(firmwareData.getHead()));
    }

    @Override
    public boolean handleTimeout() {
        if(listener!=null){
            // The message is getName() followed by the timeout text, with error code -5.
            listener.onError(new BRTThrowable(getName()+" 执行超时！", -5));
        }
        // The listener is told first, and the base result is returned unchanged.
        return super.handleTimeout();
    }

    @Override
    public String getName() {
        return "写入固件头";
    }
}
