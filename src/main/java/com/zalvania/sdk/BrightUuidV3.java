package com.zalvania.sdk;

import java.util.UUID;

/**
 * V3 GATT layout: commands are written to one characteristic and answered on a notify characteristic (base as in
 * BrightUuid).
 */
public class BrightUuidV3 {
    public static final UUID BRT_IBSERVICE_SERVICE_UUID = UUID.fromString("7a3e0300-c41d-4b8e-9f62-35a0d8e17b29");
    public static final UUID BRT_CHARACTERISTIC_READ_WRTITE_UUID = UUID.fromString("7a3e0301-c41d-4b8e-9f62-35a0d8e17b29");
    public static final UUID BRT_CHARACTERISTIC_READ_NOTICE_UUID = UUID.fromString("7a3e0302-c41d-4b8e-9f62-35a0d8e17b29");
}
