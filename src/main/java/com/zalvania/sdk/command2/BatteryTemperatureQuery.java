/*
 * Reads a beacon's temperature and battery level from one reply and stores both on the beacon.
 */
package com.zalvania.sdk.command2;

import com.zalvania.sdk.ZalvaNia;

import java.nio.ByteBuffer;

/**
 * 查询温度电量
 */
public class BatteryTemperatureQuery extends BaseBeaconQuery {

    @Override
    public void sendCommand() {
        writeData(CommandBuilder.batteryTemperature());
    }

    @Override
    public void parsePayload(byte[] payload) {
        // Temperature is the unsigned byte at offset 2 and battery the unsigned byte at offset 3.
        ByteBuffer buf = ByteBuffer.wrap(payload, 2, payload.length - 2);
        byte byteTemperature = buf.get();
        int temperature = byteTemperature & 0xFF;

        byte byteBattery = buf.get();
        int battery = byteBattery & 0xFF;

        log("battery:" + battery + ", temperature:" + temperature);

        ZalvaNia beacon = getBeacon();
        if(beacon != null) {
            // For hardware type 0x0902 on firmware 1, the raw battery is scaled by 1.25 and
            // truncated, so 80 becomes 100 and 75 becomes 93.
            if(beacon.getHardwareType() == 0x0902 && beacon.getFirmwareNum() == 1) {
                battery = (int) (battery * 1.25);
            }
            beacon.setBattery(battery);
            beacon.setTemperature(temperature);
        }
    }

    @Override
    public String getName() {
        return "获取温度电量";
    }
}
