/*
 * Sets the beacon's Eddystone url through a single V3 frame built by
 * CommandBuilder.buildEddystoneUrl, and caches the url once the reply is parsed.
 */
package com.zalvania.sdk.command.v3;

import com.zalvania.sdk.ZalvaNia;
import com.zalvania.sdk.command2.BaseBeaconQuery;
import com.zalvania.sdk.command2.CommandBuilder;

/**
 * 设置EddyStone URL
 */
public class SetEddystoneUrlCommand extends BaseBeaconQuery {

    private final String url;

    public SetEddystoneUrlCommand(String url){
        this.url = url;
    }

    @Override
    public void sendCommand() {
        // Encodings over 18 bytes are cut by CommandBuilder.frame, so only their first 18 bytes
        // reach the device.
        writeData(CommandBuilder.buildEddystoneUrl(url));
    }

    /**
     * Caches the requested url, not one read from the reply bytes.
     */
    @Override
    public void parsePayload(byte[] data) {
        ZalvaNia beacon = getBeacon();
        if(beacon!=null){
            beacon.setUrl(url);
        }
    }

    @Override
    public String getName() {
        return "设置EddyStone URL";
    }
}
