/*
 * Reads the beacon's primary major and minor values. Unlike the second and third pairs, this query
 * is sent without a feature check.
 */
package com.zalvania.sdk.command2;

import com.zalvania.sdk.ZalvaNia;

import java.nio.ByteBuffer;

/**
 * 获取major和minor
 */
public class MajorMinorQuery extends BaseBeaconQuery {

    @Override
    public void sendCommand() {
        writeData(CommandBuilder.majorMinor());
    }

    @Override
    public void parsePayload(byte[] payload) {
        // Two big-endian unsigned shorts follow the header: major comes from bytes 2-3 and minor
        // from bytes 4-5.
        ByteBuffer buf = ByteBuffer.wrap(payload, 2, payload.length - 2);
        short shortMajor = buf.getShort();
        int major = shortMajor & 0xFFFF;

        short shortMinor = buf.getShort();
        int minor = shortMinor & 0xFFFF;

        log("major:" + major + ", minor:" + minor);
        ZalvaNia beacon = getBeacon();
        if (beacon != null) {
            beacon.setMajor(major);
            beacon.setMinor(minor);
        }
    }

    @Override
    public String getName() {
        return "获取Major_Minor";
    }
}
