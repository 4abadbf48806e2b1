/*
 * Sets the device name through one V3 frame, and caches the requested name on the beacon when the
 * reply is parsed.
 */
package com.zalvania.sdk.command.v3;

import com.zalvania.sdk.ZalvaNia;
import com.zalvania.sdk.command2.BaseBeaconQuery;
import com.zalvania.sdk.command2.CommandBuilder;

/**
 * 设置设备名称
 */
public class SetNameCommand extends BaseBeaconQuery {

    private final String name;

    public SetNameCommand(String name){
        this.name = name;
    }

    @Override
    public void sendCommand() {
        // buildName sends at most 16 UTF-8 bytes of the name, so a 20-byte name reaches the device
        // as its first 16 bytes.
        writeData(CommandBuilder.buildName(name));
    }

    /**
     * Caches the requested name, not one read from the reply bytes.
     */
    @Override
    public void parsePayload(byte[] data) {
        ZalvaNia beacon = getBeacon();
        if(beacon!=null){
            beacon.setName(name);
        }
    }

    @Override
    public String getName() {
        return "设置设备名称";
    }
}
