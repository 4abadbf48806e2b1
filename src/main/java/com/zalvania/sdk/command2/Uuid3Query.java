/*
 * Reads a third UUID from beacons with feature 2048. It is decoded the same way as UUID2 but
 * stored through setUuid3.
 */
package com.zalvania.sdk.command2;

import com.zalvania.sdk.ZalvaNia;
import com.zalvania.sdk.command.GattConnection;

import java.nio.ByteBuffer;

import org.apache.commons.codec.binary.Hex;

/**
 * 当前UUID3
 */
public class Uuid3Query extends BaseBeaconQuery {

    @Override
    public void execute(GattConnection connection) {
        ZalvaNia beacon = getBeacon();
        // Only beacons reporting feature 2048 are queried; otherwise MSG_UNSUPPORTED_COMMAND is posted instead
        // of writing the command.
        if (beacon == null || !beacon.isSupport(2048)) {
            handler.sendMessage(handler.obtainMessage(MSG_UNSUPPORTED_COMMAND));
            return;
        }

        super.execute(connection);
    }

    @Override
    public void sendCommand() {
        writeData(CommandBuilder.uuid3());
    }

    @Override
    public void parsePayload(byte[] payload) {
        // Offsets 2-17 hold the UUID. A reply shorter than 18 bytes makes wrap throw
        // IndexOutOfBoundsException.
        ByteBuffer buf = ByteBuffer.wrap(payload, 2, 16);

        byte[] data = new byte[16];
        buf.get(data);
        // Each byte becomes two lowercase hex digits, giving a 32-character string with no dashes.
        String hexUUID = String.valueOf(Hex.encodeHex(data));
        log("uuid3: " + hexUUID);

        ZalvaNia beacon = getBeacon();
        if (beacon != null) {
            beacon.setUuid3(hexUUID);
        }
    }

    @Override
    public String getName() {
        return "获取设备UUID3";
    }
}
