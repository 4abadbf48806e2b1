/*
 * Queries the beacon's advertising settings, reads two unsigned 16-bit intervals from the reply
 * and stores both on the beacon when one is attached.
 */
package com.zalvania.sdk.command2;

import com.zalvania.sdk.ZalvaNia;

import java.nio.ByteBuffer;

/**
 * 获取广播频率
 */
public class GetAdvIntervalCommand extends BaseBeaconQuery {


    @Override
    public void sendCommand() {
        writeData(CommandBuilder.buildAdvIntervalQuery());
    }

    @Override
    public void parsePayload(byte[] data) {
        // Skips the first two reply bytes and reads the two big-endian shorts at offsets 2 and 4.
        // wrap with offset 2 and length 18 needs a reply of at least 20 bytes, or it throws.
        ByteBuffer byteBuffer = ByteBuffer.wrap(data,2,18);
        // The & 0xffff keeps values above 32767 positive, so 0xFFFF reads as 65535 rather than -1.
        int advInterval = byteBuffer.getShort() & 0xffff;
        int aswInterval = byteBuffer.getShort() & 0xffff;
        log("advInterval: "+advInterval);
        log("aswInterval: "+aswInterval);
        ZalvaNia beacon = getBeacon();
        if (beacon != null) {
            beacon.setAdIntervalMillis(advInterval);
            beacon.setAswIntervalMillis(aswInterval);
        }
    }

    @Override
    public String getName() {
        return "获取广播频率";
    }

}
