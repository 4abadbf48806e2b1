/*
 * Sets the first major and minor with one V3 frame (code 0x25, four payload bytes), and caches the
 * requested pair on the beacon when the reply is parsed.
 */
package com.zalvania.sdk.command.v3;

import com.zalvania.sdk.ZalvaNia;
import com.zalvania.sdk.command2.BaseBeaconQuery;
import com.zalvania.sdk.command2.CommandBuilder;

/**
 * 设置major_minor
 */
public class SetMajorMinorCommand extends BaseBeaconQuery {

    private final int major;

    private final int minor;

    public SetMajorMinorCommand(int major,int minor){
       this.major =major;
       this.minor=minor;
    }

    @Override
    public void sendCommand() {
        // Each value travels as a big-endian short, so only 0 to 65535 arrives intact; 70000 is
        // sent as 4464.
        writeData(CommandBuilder.buildMajorMinor(major,minor));
    }

    /**
     * Caches the requested values, not ones read from the reply bytes.
     */
    @Override
    public void parsePayload(byte[] data) {
        ZalvaNia beacon = getBeacon();
        if(beacon!=null){
            beacon.setMajor(major);
            beacon.setMinor(minor);
        }
    }

    @Override
    public String getName() {
        return "设置Major_Minor";
    }
}
