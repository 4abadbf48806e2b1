package com.zalvania.sdk;

/**
 * The beacon's protocol generation, told from the GATT services it offers.
 */
public enum Version {
    UNKNOWN, V1, V2, V3
}
