/*
 * Sends the Wi-Fi SSID and password as a sequence of frames to beacons that support feature 0x400,
 * writing one frame per valid reply. After the last reply, it records the SSID on the beacon and
 * completes.
 */
package com.zalvania.sdk.command2;

import com.zalvania.sdk.ZalvaNia;
import com.zalvania.sdk.command.GattConnection;

import java.util.List;

/**
 * 设置WIFI连接
 * */
public class SetWifiConnectCommand extends BaseBeaconQuery {

    private List<byte[]> frames;

    private int index = 0;

    private final String ssid;

    private final String psw;

    public SetWifiConnectCommand(String ssid,String psw){
        this.ssid = ssid;
        this.psw = psw;
        // Frames are built once here, so a repeated execute replays them from index 0.
        this.frames =  CommandBuilder.buildWifiConnect(ssid,psw);
    }

    @Override
    public void execute(GattConnection bleGatt) {
        ZalvaNia beacon = getBeacon();
        if(beacon==null || !beacon.isSupport(0x400)){
            handler.sendMessage(handler.obtainMessage(MSG_UNSUPPORTED_COMMAND));
        } else {
            index = 0;
            // The timeout is zero going into the base execute. Each frame then arms a 40 s timeout
            // itself in sendCommand.
            setTimeoutMillis(0);
            super.execute(bleGatt);
        }
    }

    @Override
    public void sendCommand() {
        if(index<frames.size()){
            byte[] codes = frames.get(index);
            setTimeoutMillis(40000);
            startTimeout();
            writeData(codes);
        }
    }

    @Override
    public boolean processData(byte[] data) {
        if(isValidHeader(data)) {
            cancelTimeout();
            index++;
            if (index < frames.size()){
                sendCommand();
            } else {
                ZalvaNia beacon = getBeacon();
                if(beacon!=null){
                    // Only the SSID is stored on the beacon, and only after every frame has been
                    // acknowledged. The password is not stored.
                    beacon.wifiSsid = ssid;
                }
                if(callback!=null) callback.onComplete(this);
            }
            return true;
        }
        return false;
    }

    @Override
    public String getName() {
        return "设置WIFI连接";
    }
}
