/*
 * Writes a second major/minor pair, stored as major3 and minor3, to beacons that support feature
 * 0x800. Once the reply is parsed, the beacon takes the values that were sent rather than any
 * values read from the reply bytes.
 */
package com.zalvania.sdk.command2;

import com.zalvania.sdk.ZalvaNia;
import com.zalvania.sdk.command.GattConnection;

/**
 * 设置major_minor3
 */
public class SetMajorMinor3Command extends BaseBeaconQuery {

    private final int major;

    private final int minor;

    public SetMajorMinor3Command(int major,int minor){
       this.major =major;
       this.minor=minor;
    }

    /**
     * Checks feature 0x800 before connecting. If that feature is missing, or there is no beacon,
     * MSG_UNSUPPORTED_COMMAND is posted and nothing is sent.
     */
    @Override
    public void execute(GattConnection bleGatt) {
        ZalvaNia beacon = getBeacon();
        if(beacon==null || !beacon.isSupport(0x800)){
            handler.sendMessage(handler.obtainMessage(MSG_UNSUPPORTED_COMMAND));
        }else {
            super.execute(bleGatt);
        }
    }

    @Override
    public void sendCommand() {
        writeData(CommandBuilder.buildMajorMinor3(major,minor));
    }

    @Override
    public void parsePayload(byte[] data) {
        // The reply bytes are not read. Reaching this point is enough to copy major and minor onto
        // the beacon.
        ZalvaNia beacon = getBeacon();
        if(beacon!=null){
            beacon.setMajor3(major);
            beacon.setMinor3(minor);
        }
    }

    @Override
    public String getName() {
        return "设置Major_Minor3";
    }
}
