/*
 * Reads four bytes of user broadcast data and stores them on the beacon.
 */
package com.zalvania.sdk.command2;

import com.zalvania.sdk.ZalvaNia;

import java.nio.ByteBuffer;

/**
 * 获取用户广播数据
 */
public class UserDataQuery extends BaseBeaconQuery {

    @Override
    public void sendCommand() {
        writeData(CommandBuilder.userData());
    }

    @Override
    public void parsePayload(byte[] payload) {
        ByteBuffer buf = ByteBuffer.wrap(payload, 2, payload.length - 2);
        // Bytes 2-5 are copied into a new array. A reply with fewer than six bytes makes get throw
        // BufferUnderflowException.
        byte[] userData = new byte[4];
        buf.get(userData);

        ZalvaNia beacon = getBeacon();
        if(beacon != null){
            beacon.setUserData(userData);
        }
    }

    @Override
    public String getName() {
        return "获取用户广播数据";
    }
}
