/*
 * Reads the beacon's measured power and stores it on the beacon.
 */
package com.zalvania.sdk.command2;

import com.zalvania.sdk.ZalvaNia;

import java.nio.ByteBuffer;

/**
 * 获取测量功率
 */
public class MeasuredPowerQuery extends BaseBeaconQuery {

    @Override
    public void sendCommand() {
        writeData(CommandBuilder.measuredPower());
    }

    @Override
    public void parsePayload(byte[] payload) {
        ByteBuffer buf = ByteBuffer.wrap(payload, 2, 18);
        // The byte at offset 2 is kept signed, so 0xC5 is stored as -59. The 18-byte view requires
        // a reply of at least 20 bytes.
        int msPower = buf.get();
        log("msPower: " + msPower);
        ZalvaNia beacon = getBeacon();
        if (beacon != null) {
            beacon.setMeasuredPower(msPower);
        }
    }

    @Override
    public String getName() {
        return "获取测量功率";
    }
}
