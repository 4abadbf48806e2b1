/*
 * Holds the UUID constants of version 2, with version byte 02. One service ending in 00 carries
 * nine characteristics numbered 01 to 09. Each of them reads or writes a group of values.
 */
package com.zalvania.sdk;

import java.util.UUID;

/**
 * V2 GATT layout: one read/write characteristic per group of values under one service (base as in BrightUuid).
 */
public class BrightUuidV2 {
    public static final UUID BRT_IBSERVICE_SERVICE__UUID = UUID.fromString("7a3e0200-c41d-4b8e-9f62-35a0d8e17b29");
    public static final UUID BRT_CHARACTERISTIC_DEVICE_INFO_UUID = UUID.fromString("7a3e0201-c41d-4b8e-9f62-35a0d8e17b29");
    public static final UUID BRT_CHARACTERISTIC_NAME_UUID = UUID.fromString("7a3e0202-c41d-4b8e-9f62-35a0d8e17b29");
    public static final UUID BRT_CHARACTERISTIC_PARAMS_UUID = UUID.fromString("7a3e0203-c41d-4b8e-9f62-35a0d8e17b29");
    public static final UUID BRT_CHARACTERISTIC_URL_UUID = UUID.fromString("7a3e0204-c41d-4b8e-9f62-35a0d8e17b29");
    public static final UUID BRT_CHARACTERISTIC_IBEACON_UUID = UUID.fromString("7a3e0205-c41d-4b8e-9f62-35a0d8e17b29");
    public static final UUID BRT_CHARACTERISTIC_BATTERY_UUID = UUID.fromString("7a3e0206-c41d-4b8e-9f62-35a0d8e17b29");
    public static final UUID BRT_CHARACTERISTIC_APPKEY_UUID = UUID.fromString("7a3e0207-c41d-4b8e-9f62-35a0d8e17b29");
    /**
     * Firmware goes through these two characteristics of the same service, not through a separate
     * service as in version 1.
     */
    public static final UUID BRT_CHARACTERISTIC_FIRMWARE_HEAD_UUID = UUID.fromString("7a3e0208-c41d-4b8e-9f62-35a0d8e17b29");
    public static final UUID BRT_CHARACTERISTIC_FIRMWARE_BLOCK_UUID = UUID.fromString("7a3e0209-c41d-4b8e-9f62-35a0d8e17b29");
}
