/*
 * Reads a beacon's hardware type and firmware number. BatteryTemperatureQuery's battery scaling
 * checks both values, so they must be stored before that query runs for the scaling to apply.
 */
package com.zalvania.sdk.command2;

import com.zalvania.sdk.ZalvaNia;

import java.nio.ByteBuffer;

/**
 * 获取设备类型
 */
public class DeviceTypeQuery extends BaseBeaconQuery {

    @Override
    public void sendCommand() {
        writeData(CommandBuilder.deviceType());
    }

    @Override
    public void parsePayload(byte[] payload) {
        // Two big-endian unsigned 16-bit values follow the header: bytes 2-3 are the hardware type
        // and bytes 4-5 the firmware number, so 0x09 0x02 gives 2306.
        ByteBuffer buf = ByteBuffer.wrap(payload, 2, payload.length - 2);

        short shortHardwareType = buf.getShort();
        int hardwareType = shortHardwareType & 0xFFFF;

        short shortFirmwareNum = buf.getShort();
        int firmWareNum = shortFirmwareNum & 0xFFFF;

        log("hardwareType:" + hardwareType + ", firmwareNum:" + firmWareNum);

        ZalvaNia beacon = getBeacon();
        if (beacon != null) {
            beacon.setHardwareType(hardwareType);
            beacon.setFirmwareNum(firmWareNum);
        }
    }

    @Override
    public String getName() {
        return "获取设备类型";
    }
}
