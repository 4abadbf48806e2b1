package com.zalvania.sdk;

/**
 * The device's mode word. Low byte: bits 0-1 device (deploy) mode, bit 2 auto sleep, bits 3-5 broadcast mode.
 * High byte, on devices with feature 0x800: bits 0-2 switch off advertising channels 37, 38 and 39.
 * A V2 device keeps only the low byte.
 */
public class BeaconModeMapper {

    public static class BeaconModeInfo {
        public int deviceMode;
        public int autoSleep;
        public int advMode;
        public int ch37Off;
        public int ch38Off;
        public int ch39Off;
        public int modeByteHigh;
        public int modeByteLow;
    }

    public static BeaconModeInfo parseMode(int mode16) {
        BeaconModeInfo info = new BeaconModeInfo();
        info.modeByteHigh = (mode16 >> 8) & 0xFF;
        info.modeByteLow = mode16 & 0xFF;
        info.deviceMode = mode16 & 0x03;
        info.autoSleep = (mode16 >> 2) & 0x01;
        info.advMode = (mode16 >> 3) & 0x07;
        return info;
    }

    public static BeaconModeInfo parseExtendedMode(int mode16) {
        BeaconModeInfo info = parseMode(mode16);
        info.ch37Off = info.modeByteHigh & 0x01;
        info.ch38Off = (info.modeByteHigh >> 1) & 0x01;
        info.ch39Off = (info.modeByteHigh >> 2) & 0x01;
        return info;
    }

    public static int toV3Mode(BeaconModeInfo info) {
        return (info.deviceMode & 0x03) | (info.autoSleep & 0x01) << 2 | (info.advMode & 0x07) << 3;
    }

    public static int toV3ChannelMode(BeaconModeInfo info) {
        int channels = (info.ch37Off & 0x01) | (info.ch38Off & 0x01) << 1 | (info.ch39Off & 0x01) << 2;
        return channels << 8 | toV3Mode(info);
    }

    public static int toV2Mode(BeaconModeInfo info) {
        return toV3Mode(info);
    }
}
