/*
 * Reads a beacon's second major and minor pair, but only from beacons that report feature 2048.
 * Bytes 2-5 of the reply become major2 and minor2 on the beacon.
 */
package com.zalvania.sdk.command2;

import com.zalvania.sdk.ZalvaNia;
import com.zalvania.sdk.command.GattConnection;

import java.nio.ByteBuffer;

/**
 * 获取major和minor2
 */
public class MajorMinor2Query extends BaseBeaconQuery {

    @Override
    public void execute(GattConnection connection) {
        ZalvaNia beacon = getBeacon();
        // The second major/minor pair is only requested from beacons reporting feature 2048;
        // otherwise MSG_UNSUPPORTED_COMMAND is posted and nothing is sent.
        if (beacon == null || !beacon.isSupport(2048)) {
            handler.sendMessage(handler.obtainMessage(MSG_UNSUPPORTED_COMMAND));
            return;
        }

        super.execute(connection);
    }

    @Override
    public void sendCommand() {
        writeData(CommandBuilder.majorMinor2());
    }

    @Override
    public void parsePayload(byte[] payload) {
        // Major2 and minor2 are big-endian unsigned 16-bit values at bytes 2-3 and 4-5, so 0x27
        // 0x11 reads as 10001, and 0xFF 0xFF reads as 65535 rather than a negative short.
        ByteBuffer buf = ByteBuffer.wrap(payload, 2, payload.length - 2);
        short shortMajor = buf.getShort();
        int major = shortMajor & 0xFFFF;

        short shortMinor = buf.getShort();
        int minor = shortMinor & 0xFFFF;

        log("major2:" + major + ", minor2:" + minor);
        ZalvaNia beacon = getBeacon();
        if (beacon != null) {
            beacon.setMajor2(major);
            beacon.setMinor2(minor);
        }
    }

    @Override
    public String getName() {
        return "获取Major_Minor2";
    }
}
