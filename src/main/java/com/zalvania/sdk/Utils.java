package com.zalvania.sdk;

public class Utils {

    /**
     * Distance estimate in metres from rssi and measured power (rssi at 1 m); -1.0 without an
     * rssi. A beacon without a measured power is taken to have -59.
     */
    public static double computeAccuracy(ZalvaNia beacon) {
        int rssi = beacon.getRssi();
        if (rssi == 0) {
            return -1.0;
        }
        int measuredPower = beacon.getMeasuredPower() == 0 ? -59 : beacon.getMeasuredPower();
        double ratio = rssi * 1.0 / measuredPower;
        if (ratio < 1.0) {
            return Math.pow(ratio, 10);
        }
        return 0.89976 * Math.pow(ratio, 7.7095) + 0.111;
    }
}
