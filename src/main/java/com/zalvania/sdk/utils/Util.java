package com.zalvania.sdk.utils;

import com.zalvania.sdk.ZalvaNiaPower;

public class Util {

    /**
     * Drops what a device pads or garbles its text with: control characters and undecodable bytes.
     */
    public static String MatchCode(String text) {
        if (text == null) {
            return null;
        }
        return text.replaceAll("[\\p{Cntrl}\\uFFFD]", "").trim();
    }

    /**
     * The gear that a level is written as; -10000 for a level that is not set.
     */
    public static int matchTXV3_NEW(ZalvaNiaPower power) {
        return power.getGear();
    }

    public static int matchTXValue(ZalvaNiaPower power) {
        return matchTXV3_NEW(power);
    }

    public static int matchTXValueV3(ZalvaNiaPower power) {
        return matchTXV3_NEW(power);
    }

    /**
     * The level of a gear (a JS value or a byte read from the device); not set for a gear outside 0 to 7.
     */
    public static ZalvaNiaPower matchTXValueV3_NEW(int gear) {
        for (ZalvaNiaPower power : ZalvaNiaPower.values()) {
            if (power.getGear() == gear) {
                return power;
            }
        }
        return ZalvaNiaPower.ZalvaNiaPowerLevel_Default;
    }

    /**
     * The level of a gear that was written, which is always one: out of range gears are brought into 0 to 7.
     */
    public static ZalvaNiaPower matchTXValueV3_NEW_Fixed(int txPower) {
        return matchTXValueV3_NEW(Math.max(0, Math.min(7, txPower)));
    }
}
