/*
 * Writes user advertising data bytes and, after the reply, sets the same array on the beacon
 * object. The reference is kept without a copy, so caller changes before sendCommand alter what is
 * written.
 */
package com.zalvania.sdk.command2;

import com.zalvania.sdk.ZalvaNia;

public class SetUserDataCommand extends BaseBeaconQuery {

    private final byte[] userData;

    public SetUserDataCommand(byte[] userData){
        this.userData = userData;
    }

    @Override
    public void sendCommand() {
        writeData(CommandBuilder.buildUserData(userData));
    }

    @Override
    public void parsePayload(byte[] data) {
        ZalvaNia beacon = getBeacon();
        if (beacon != null ) {
            beacon.setUserData(userData);
        }
    }

    @Override
    public String getName() {
        return "设置用户广播数据";
    }
}
