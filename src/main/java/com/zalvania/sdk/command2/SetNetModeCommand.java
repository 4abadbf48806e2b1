/*
 * Sets the device's network type, allowing 40 seconds for the reply, and records netType on the
 * beacon after the reply. The hardware-type check sits in sendCommand, not in execute as with the
 * feature checks in other commands.
 */
package com.zalvania.sdk.command2;

import com.zalvania.sdk.ZalvaNia;

/**
 * 设置网络方式
 * */
public class SetNetModeCommand extends BaseBeaconQuery {

    private int netType;

    public SetNetModeCommand(int netType){
        this.netType = netType;
        setTimeoutMillis(40000);
    }

    @Override
    public void sendCommand() {
        ZalvaNia beacon = getBeacon();
        // Sends only to hardware type 1312. Any other type, or a null beacon, posts MSG_UNSUPPORTED_COMMAND.
        if(beacon!=null && beacon.getHardwareType()== 1312)
        {
            writeData(CommandBuilder.buildNetType(netType));
        }else {
            handler.sendMessage(handler.obtainMessage(MSG_UNSUPPORTED_COMMAND));
        }
    }

    @Override
    public void parsePayload(byte[] data) {
        // Base parsing runs first, then the sent netType is copied onto the beacon.
        super.parsePayload(data);
        ZalvaNia beacon = getBeacon();
        if(beacon!=null){
            beacon.netType = netType;
        }
    }

    @Override
    public String getName() {
        return "设置上网模式";
    }
}
