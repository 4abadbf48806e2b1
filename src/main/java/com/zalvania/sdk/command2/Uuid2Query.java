/*
 * Reads a second UUID, only from beacons that report feature 2048, and stores it through setUuid2
 * as 32 lowercase hex digits.
 */
package com.zalvania.sdk.command2;

import com.zalvania.sdk.ZalvaNia;
import com.zalvania.sdk.command.GattConnection;

import java.nio.ByteBuffer;

import org.apache.commons.codec.binary.Hex;

/**
 * 当前UUID2
 */
public class Uuid2Query extends BaseBeaconQuery {

    @Override
    public void execute(GattConnection connection) {
        ZalvaNia beacon = getBeacon();
        // With no beacon, or one lacking feature 2048, MSG_UNSUPPORTED_COMMAND is posted and no command is
        // written.
        if (beacon == null || !beacon.isSupport(2048)) {
            handler.sendMessage(handler.obtainMessage(MSG_UNSUPPORTED_COMMAND));
            return;
        }
        super.execute(connection);
    }

    @Override
    public void sendCommand() {
        writeData(CommandBuilder.uuid2());
    }

    @Override
    public void parsePayload(byte[] payload) {
        // The 16 bytes at offsets 2-17 are copied out, so the reply must be at least 18 bytes long
        // for the wrap to succeed.
        ByteBuffer buf = ByteBuffer.wrap(payload, 2, 16);

        byte[] data = new byte[16];
        buf.get(data);
        // Hex.encodeHex gives two characters per byte, so 0x0A becomes "0a" and the result is 32
        // characters long.
        String hexUUID = String.valueOf(Hex.encodeHex(data));
        log("uuid2: " + hexUUID);

        ZalvaNia beacon = getBeacon();
        if (beacon != null) {
            beacon.setUuid2(hexUUID);
        }
    }

    @Override
    public String getName() {
        return "获取设备UUID2";
    }
}
