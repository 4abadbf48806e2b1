/*
 * Reads the battery and temperature reporting intervals and stores both on the beacon.
 */
package com.zalvania.sdk.command2;

import com.zalvania.sdk.ZalvaNia;

import java.nio.ByteBuffer;

/**
 * 获取温感和电量间隔
 */
public class IntervalQuery extends BaseBeaconQuery {

    @Override
    public void sendCommand() {
        writeData(CommandBuilder.interval());
    }

    @Override
    public void parsePayload(byte[] payload) {
        // The view is fixed at 18 bytes starting at offset 2, so the reply must be at least 20
        // bytes long, or wrap throws IndexOutOfBoundsException.
        ByteBuffer buf = ByteBuffer.wrap(payload, 2, 18);
        // Both intervals are big-endian unsigned 16-bit values, so the largest is 65535; the bytes
        // 0x03 0xE8 read as 1000.
        short shortBatteryIntervalMillis = buf.getShort();
        int batteryIntervalMillis = shortBatteryIntervalMillis & 0xFFFF;

        short shortTemperatureIntervalMillis = buf.getShort();
        int temperatureIntervalMillis = shortTemperatureIntervalMillis & 0xFFFF;

        log("batteryIntervalMillis:" + batteryIntervalMillis + ", temperatureIntervalMillis:" + temperatureIntervalMillis);
        ZalvaNia beacon = getBeacon();
        if (beacon != null) {
            beacon.setBatteryIntervalMillis(batteryIntervalMillis);
            beacon.setTemperatureIntervalMillis(temperatureIntervalMillis);
        }
    }

    @Override
    public String getName() {
        return "获取温感电量间隔";
    }
}
