package com.zalvania.sdk.command.v3;

import com.zalvania.sdk.ZalvaNia;
import com.zalvania.sdk.command2.BaseBeaconQuery;
import com.zalvania.sdk.command2.CommandBuilder;

import java.nio.ByteBuffer;

/**
 * 固件写入完成
 */
public class FirmwareDoneCommand extends BaseBeaconQuery {

    /**
     * The device checks the image's length and CRC before it answers, so the timeout is longer.
     */
    public FirmwareDoneCommand(){
        setTimeoutMillis(30000);
    }

    @Override
    public void sendCommand() {
        log("固件写入完成,等待设备校验!");
        writeData(CommandBuilder.buildFirmwareDone());
    }

    /**
     * The reply carries the new firmware number as a big-endian unsigned short at offset 2.
     */
    @Override
    public void parsePayload(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data, 2, data.length - 2);
        int firmwareNum = buffer.getShort() & 0xFFFF;
        log("新固件版本:" + firmwareNum);
        ZalvaNia beacon = getBeacon();
        if (beacon != null) {
            beacon.setFirmwareNum(firmwareNum);
        }
    }

    @Override
    public String getName() {
        return "固件写入完成";
    }
}
