/*
 * Reads the beacon's name and stores it after Util.MatchCode processing.
 */
package com.zalvania.sdk.command2;

import com.zalvania.sdk.ZalvaNia;
import com.zalvania.sdk.utils.Util;

/**
 * 获取设备名称
 */
public class DeviceNameQuery extends BaseBeaconQuery {

    @Override
    public void sendCommand() {
        writeData(CommandBuilder.deviceName());
    }

    @Override
    public void parsePayload(byte[] payload) {
        // Skips the two header bytes and the last two bytes and decodes with the platform charset,
        // so a 20-byte reply yields up to 16 characters before trimming.
        String name = new String(payload, 2, payload.length - 4).trim();
        log("deviceName:" + name);
        ZalvaNia beacon = getBeacon();
        if (beacon != null) {
            beacon.setName(Util.MatchCode(name));
        }
    }

    @Override
    public String getName() {
        return "获取设备名称";
    }
}
