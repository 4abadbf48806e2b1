/*
 * Sends a new device mode word in one V3 frame. On the reply it decodes the requested word into
 * the beacon's mode fields, choosing the decoder by the beacon's 0x800 feature flag.
 */
package com.zalvania.sdk.command.v3;

import com.zalvania.sdk.BeaconModeMapper;
import com.zalvania.sdk.ZalvaNia;
import com.zalvania.sdk.command2.BaseBeaconQuery;
import com.zalvania.sdk.command2.CommandBuilder;

/**
 * 设置设备模式
 */
public class SetModeCommand extends BaseBeaconQuery {

    private final int mode;

    public SetModeCommand(int mode){
        this.mode = mode;
    }

    @Override
    public void sendCommand() {
        // The mode goes out as one big-endian short, giving the frame [0x23, 4, high byte, low
        // byte].
        writeData(CommandBuilder.buildMode(mode));
    }

    /**
     * Caches the requested mode word, decoded like GetDeviceModeCommand decodes a read one: the
     * extended layout with feature 0x800, otherwise the plain one.
     */
    @Override
    public void parsePayload(byte[] data) {
        ZalvaNia beacon = getBeacon();
        if(beacon!=null){
            BeaconModeMapper.BeaconModeInfo info;
            if(beacon.isSupport(0x800)) {
                info = BeaconModeMapper.parseExtendedMode(mode);
            } else {
                info = BeaconModeMapper.parseMode(mode);
            }
            // All eight fields are taken from info whichever parser ran, so the channel flags and
            // raw mode bytes are overwritten as well.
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
        return "设置设备模式";
    }
}
