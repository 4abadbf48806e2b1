/*
 * Sets the device's network reconnect value, allowing 40 seconds for the reply, and copies
 * netRestart onto the beacon after the reply. Only hardware type 1312 is written to, and that is
 * checked at send time.
 */
package com.zalvania.sdk.command2;

import com.zalvania.sdk.ZalvaNia;

/**
 * 设置网络重连
 * */
public class SetNetRestartCommand extends BaseBeaconQuery {

    private int netRestart;

    public SetNetRestartCommand(int netRestart){
        this.netRestart = netRestart;
        // Set in the constructor, so the longer timeout already applies to the first send.
        setTimeoutMillis(40000);
    }

    @Override
    public void sendCommand() {
        ZalvaNia beacon = getBeacon();
        // Only hardware type 1312 gets the write. Other types, or a null beacon, post MSG_UNSUPPORTED_COMMAND.
        if(beacon!=null && beacon.getHardwareType()== 1312)
        {
            writeData(CommandBuilder.buildNetRestart(netRestart));
        }else {
            handler.sendMessage(handler.obtainMessage(MSG_UNSUPPORTED_COMMAND));
        }
    }

    @Override
    public void parsePayload(byte[] data) {
       // Base parsing runs before the sent value is stored on the beacon.
       super.parsePayload(data);
        ZalvaNia beacon = getBeacon();
        if(beacon!=null){
            beacon.netRestart = netRestart;
        }
    }

    @Override
    public String getName() {
        return "设置自动重连";
    }
}
