/*
 * Reads a third major and minor pair from beacons with feature 2048, decoded the same way as the
 * second pair and stored as major3 and minor3.
 */
package com.zalvania.sdk.command2;

import com.zalvania.sdk.ZalvaNia;
import com.zalvania.sdk.command.GattConnection;

import java.nio.ByteBuffer;

/**
 * 获取major和minor3
 */
public class MajorMinor3Query extends BaseBeaconQuery {

    @Override
    public void execute(GattConnection connection) {
        ZalvaNia beacon = getBeacon();
        // Gated on feature 2048 like the second pair; a missing beacon also posts MSG_UNSUPPORTED_COMMAND
        // without writing anything.
        if (beacon == null || !beacon.isSupport(2048)) {
            handler.sendMessage(handler.obtainMessage(MSG_UNSUPPORTED_COMMAND));
            return;
        }

        super.execute(connection);
    }

    @Override
    public void sendCommand() {
        writeData(CommandBuilder.majorMinor3());
    }

    @Override
    public void parsePayload(byte[] payload) {
        // Bytes 2-3 give major3 and bytes 4-5 give minor3, each big-endian and masked to the range
        // 0 to 65535, so 0xFF 0xFF gives 65535 instead of -1.
        ByteBuffer buf = ByteBuffer.wrap(payload, 2, payload.length - 2);
        short shortMajor3 = buf.getShort();
        int major3 = shortMajor3 & 0xFFFF;

        short shortMinor3 = buf.getShort();
        int minor3 = shortMinor3 & 0xFFFF;

        log("major3:" + major3 + ", minor3:" + minor3);
        ZalvaNia beacon = getBeacon();
        if (beacon != null) {
            beacon.setMajor3(major3);
            beacon.setMinor3(minor3);
        }
    }

    @Override
    public String getName() {
        return "获取Major_Minor3";
    }
}
