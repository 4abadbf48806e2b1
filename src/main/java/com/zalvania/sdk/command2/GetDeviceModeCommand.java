/*
 * Queries the device mode word and has BeaconModeMapper split it into deployment mode, auto-sleep,
 * advertising mode, per-channel off flags and the two mode bytes. It prints each field and copies
 * them onto the beacon. Beacons that report feature 0x800 use the extended decoding.
 */
package com.zalvania.sdk.command2;

import com.zalvania.sdk.ZalvaNia;
import com.zalvania.sdk.BeaconModeMapper;

import java.nio.ByteBuffer;

/**
 * 获取设备模式
 */
public class GetDeviceModeCommand extends BaseBeaconQuery {

    @Override
    public void sendCommand() {
        writeData(CommandBuilder.buildDeviceModeQuery());
    }

    @Override
    public void parsePayload(byte[] data) {
        // The mode is the big-endian unsigned short right after the two leading reply bytes. A
        // reply shorter than four bytes makes the wrap or the getShort throw.
        ByteBuffer buffer = ByteBuffer.wrap(data,2,data.length-2);
        int mode = buffer.getShort() & 0xFFFF;
        System.out.println(String.format("%x",mode));
        BeaconModeMapper.BeaconModeInfo info = null;
        ZalvaNia beacon = getBeacon();
        // Feature 0x800 selects parseExtendedMode. Without a beacon, the plain parseMode is used
        // and its result is only printed, because nothing can store it.
        if(beacon!=null && beacon.isSupport(0x800)) {
            info = BeaconModeMapper.parseExtendedMode(mode);
        } else {
            info = BeaconModeMapper.parseMode(mode);
        }
        System.out.println("部署模式:"+info.deviceMode);
        System.out.println("自动休眠:"+info.autoSleep);
        System.out.println("广播模式:"+info.advMode);
        System.out.println("CH37关闭:"+info.ch37Off);
        System.out.println("CH38关闭:"+info.ch38Off);
        System.out.println("CH39关闭:"+info.ch39Off);
        if (beacon != null) {
            beacon.setDeviceMode(info.deviceMode);
            beacon.setAutoSleep(info.autoSleep);
            beacon.setAdvMode(info.advMode);
            beacon.setCh37Off(info.ch37Off);
            beacon.setCh38Off(info.ch38Off);
            beacon.setCh39Off(info.ch39Off);
            beacon.setModeByteHigh(info.modeByteHigh);
            beacon.setModeByteLow(info.modeByteLow);
        }
    }

    @Override
    public String getName() {
        return "获取设备模式";
    }
}
