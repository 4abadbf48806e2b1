package com.zalvania.sdk.command.v3;

import com.zalvania.sdk.ZalvaNia;
import com.zalvania.sdk.command2.BaseBeaconQuery;
import com.zalvania.sdk.command2.CommandBuilder;

/**
 * 设置UUID1
 */
public class SetUuidCommand extends BaseBeaconQuery {

    private final String uuid;

    public SetUuidCommand(String uuid){
        this.uuid = uuid;
    }

    @Override
    public void sendCommand() {
        writeData(CommandBuilder.buildUuid(1,uuid));
    }

    /**
     * Caches the requested uuid the way the readers store it: 32 lowercase hex digits, no dashes.
     */
    @Override
    public void parsePayload(byte[] data) {
        ZalvaNia beacon = getBeacon();
        if(beacon!=null){
            beacon.setUuid(uuid.replace("-", "").toLowerCase());
        }
    }

    @Override
    public String getName() {
        return "设置UUID1";
    }
}
