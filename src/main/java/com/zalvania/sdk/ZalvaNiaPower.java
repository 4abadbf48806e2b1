package com.zalvania.sdk;

/**
 * Transmit power levels. The gear is the number the device and the JS side use for a level; the named dBm levels
 * are gears 0 to 7. ZalvaNiaPowerLevel_Default means "not set"; ZalvaNiaPowerLevelDefault is the factory level.
 */
public enum ZalvaNiaPower {
    ZalvaNiaPowerLevelMinus30(0),
    ZalvaNiaPowerLevelMinus20(1),
    ZalvaNiaPowerLevelMinus16(2),
    ZalvaNiaPowerLevelMinus12(3),
    ZalvaNiaPowerLevelMinus8(4),
    ZalvaNiaPowerLevelMinus4(5),
    ZalvaNiaPowerLevel0(6),
    ZalvaNiaPowerLevelPlus4(7),
    ZalvaNiaPowerLevelDefault(5),
    ZalvaNiaPowerLevel_Default(-10000);

    private final int gear;

    ZalvaNiaPower(int gear) {
        this.gear = gear;
    }

    public int getGear() {
        return gear;
    }

    /**
     * Shown as its gear, the number that the JS side writes.
     */
    @Override
    public String toString() {
        return String.valueOf(gear);
    }
}
