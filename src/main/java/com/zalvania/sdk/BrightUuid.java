/*
 * Holds fixed UUID constants for version 1 of the device's GATT layout. One service has a separate
 * characteristic for each setting or reading, and a second service handles firmware transfer. The
 * class only declares constants and computes nothing.
 */
package com.zalvania.sdk;

import java.util.UUID;

/**
 * V1 GATT layout: one characteristic per value under the iBeacon service, and the OAD service for firmware.
 * All UUIDs share the base 7a3eVVNN-c41d-4b8e-9f62-35a0d8e17b29 (VV = protocol version, NN = service or value).
 */
public class BrightUuid {
    /**
     * The service ends in 00 after the version byte 01. Its 16 characteristics run from 01 to 10
     * hex in that last byte, one per value.
     */
    public static final UUID BRT_IBSERVICE_SERVICE__UUID = UUID.fromString("7a3e0100-c41d-4b8e-9f62-35a0d8e17b29");
    public static final UUID BRT_CHARACTERISTIC_NAME_UUID = UUID.fromString("7a3e0101-c41d-4b8e-9f62-35a0d8e17b29");
    public static final UUID BRT_CHARACTERISTIC_UUID_UUID = UUID.fromString("7a3e0102-c41d-4b8e-9f62-35a0d8e17b29");
    public static final UUID BRT_CHARACTERISTIC_MAJOR_UUID = UUID.fromString("7a3e0103-c41d-4b8e-9f62-35a0d8e17b29");
    public static final UUID BRT_CHARACTERISTIC_MINOR_UUID = UUID.fromString("7a3e0104-c41d-4b8e-9f62-35a0d8e17b29");
    public static final UUID BRT_CHARACTERISTIC_MEASUREDPOWER_UUID = UUID.fromString("7a3e0105-c41d-4b8e-9f62-35a0d8e17b29");
    public static final UUID BRT_CHARACTERISTIC_TXPOWER_UUID = UUID.fromString("7a3e0106-c41d-4b8e-9f62-35a0d8e17b29");
    public static final UUID BRT_CHARACTERISTIC_TXINTERVAL_UUID = UUID.fromString("7a3e0107-c41d-4b8e-9f62-35a0d8e17b29");
    public static final UUID BRT_CHARACTERISTIC_BATTERY_UUID = UUID.fromString("7a3e0108-c41d-4b8e-9f62-35a0d8e17b29");
    public static final UUID BRT_CHARACTERISTIC_TEMPERATURE_UUID = UUID.fromString("7a3e0109-c41d-4b8e-9f62-35a0d8e17b29");
    public static final UUID BRT_CHARACTERISTIC_BATTERYINTERVAL_UUID = UUID.fromString("7a3e010a-c41d-4b8e-9f62-35a0d8e17b29");
    public static final UUID BRT_CHARACTERISTIC_TEMPERATUREINTERVAL_UUID = UUID.fromString("7a3e010b-c41d-4b8e-9f62-35a0d8e17b29");
    public static final UUID BRT_CHARACTERISTIC_LIGHTINTERVAL_UUID = UUID.fromString("7a3e010c-c41d-4b8e-9f62-35a0d8e17b29");
    public static final UUID BRT_CHARACTERISTIC_AUTO_SLEEP_UUID = UUID.fromString("7a3e010d-c41d-4b8e-9f62-35a0d8e17b29");
    public static final UUID BRT_CHARACTERISTIC_DEVOPUB_UUID = UUID.fromString("7a3e010e-c41d-4b8e-9f62-35a0d8e17b29");
    public static final UUID BRT_CHARACTERISTIC_HARDWARE_UUID = UUID.fromString("7a3e010f-c41d-4b8e-9f62-35a0d8e17b29");
    /**
     * The last value characteristic, at 10 hex, closes the range that the firmware service below
     * stays clear of.
     */
    public static final UUID BRT_CHARACTERISTIC_KEY_UUID = UUID.fromString("7a3e0110-c41d-4b8e-9f62-35a0d8e17b29");

    /**
     * The firmware service takes 80 in the last byte, and its two characteristics take 81 and 82,
     * apart from the value range.
     */
    public static final UUID BRT_OAD_SERVICE_UUID = UUID.fromString("7a3e0180-c41d-4b8e-9f62-35a0d8e17b29");
    public static final UUID BRT_OAD_CHARACTERISTIC_IDENTIFY_UUID = UUID.fromString("7a3e0181-c41d-4b8e-9f62-35a0d8e17b29");
    public static final UUID BRT_OAD_CHARACTERISTIC_BLOCK_UUID = UUID.fromString("7a3e0182-c41d-4b8e-9f62-35a0d8e17b29");
}
