package com.zalvania.sdk;

/**
 * A caller's own BLE layer, handed to a connection; the connection keeps it only.
 */
public interface IBle {
}
