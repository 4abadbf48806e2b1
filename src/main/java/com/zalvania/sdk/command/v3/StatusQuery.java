/*
 * Asks the beacon for its feature word with the empty STATUS frame [0x10, 2], and stores the
 * 16-bit answer on the cached beacon.
 */
package com.zalvania.sdk.command.v3;

import com.zalvania.sdk.ZalvaNia;
import com.zalvania.sdk.command2.BaseBeaconQuery;
import com.zalvania.sdk.command2.CommandBuilder;

import java.nio.ByteBuffer;

/**
 * 获取设备状态(功能位)
 */
public class StatusQuery extends BaseBeaconQuery {

    @Override
    public void sendCommand() {
        writeData(CommandBuilder.status());
    }

    @Override
    public void parsePayload(byte[] data) {
        // The feature word is the big-endian unsigned short at offset 2.
        ByteBuffer buffer = ByteBuffer.wrap(data, 2, data.length - 2);
        // Masking keeps the word unsigned: reply bytes 0x80 0x01 give 32769, not -32767.
        int features = buffer.getShort() & 0xFFFF;
        log("功能位:" + Integer.toHexString(features));
        ZalvaNia beacon = getBeacon();
        if (beacon != null) {
            beacon.setFeatures(features);
        }
    }

    @Override
    public String getName() {
        return "获取设备状态";
    }
}
