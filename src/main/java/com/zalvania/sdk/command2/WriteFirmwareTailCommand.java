package com.zalvania.sdk.command2;

import com.zalvania.sdk.FirmwareData;
import com.zalvania.sdk.callback.ZalvaNiaFirmWareUpdateListener;

public class WriteFirmwareTailCommand extends BaseBeaconQuery {

    private final FirmwareData firmwareData;

    private final ZalvaNiaFirmWareUpdateListener listener;

    public WriteFirmwareTailCommand(FirmwareData wareData,ZalvaNiaFirmWareUpdateListener listener){
        this.firmwareData = wareData;
        this.listener = listener;
    }

    @Override
    public void sendCommand() {
        log("写入固件尾开始!");
        writeData(CommandBuilder.buildFirmwareSegment(firmwareData.getTail()));
    }

    /**
     * onFinish fires once the device acknowledges the tail, before the base class completes the command; other
     * packets are left to the base class.
     */
    @Override
    public boolean processData(byte[] data) {
        if(listener!=null && isValidHeader(data)) listener.onFinish();
        return super.processData(data);
    }

    @Override
    public String getName() {
        return "写入固件尾";
    }
}
