/*
 * Reads the beacon's primary UUID and stores it as a hex string.
 */
package com.zalvania.sdk.command2;

import com.zalvania.sdk.ZalvaNia;

import java.nio.ByteBuffer;

import org.apache.commons.codec.binary.Hex;

/**
 * 当前UUID1
 */
public class Uuid1Query extends BaseBeaconQuery {


    @Override
    public void sendCommand() {
        writeData(CommandBuilder.uuid());
    }

    @Override
    public void parsePayload(byte[] payload) {
        // Bytes 2-17 are the 16 UUID bytes. They are encoded as 32 lowercase hex digits with no
        // dashes, so 0x0A becomes "0a".
        ByteBuffer buf = ByteBuffer.wrap(payload, 2, 16);

        byte[] data = new byte[16];
        buf.get(data);
        String hexUUID = String.valueOf(Hex.encodeHex(data));
        log("uuid: " + hexUUID);

        ZalvaNia beacon = getBeacon();
        if (beacon != null) {
            beacon.setUuid(hexUUID);
        }
    }

    @Override
    public String getName() {
        return "获取设备UUID";
    }
}
