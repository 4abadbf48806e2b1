/*
 * Reads the Wi-Fi hotspot configuration page by page, appending each reply's bytes to a buffer
 * until a zero byte ends the name. It then stores the name, along with four header values taken
 * from the first page, on the beacon and completes. execute refuses the command up front unless
 * the beacon supports feature 0x400. pageIndex and buffer carry state from page to page within a
 * run.
 */
package com.zalvania.sdk.command2;

import com.zalvania.sdk.ZalvaNia;
import com.zalvania.sdk.command.GattConnection;

import java.nio.ByteBuffer;

/**
 * 获取WIFI热点配置
 * */
public class GetWifiHotspotCommand extends BaseBeaconQuery {

    /**
     * Bytes 4 to 7 of the first page, held until the name is complete. They are sign-extended
     * bytes, so 0xFF is stored as -1.
     */
    private int headerA,headerB,headerC,headerD;

    private int pageIndex = 0;

    /**
     * Collects name bytes across every page. The zero terminator itself is never put.
     */
    private ByteBuffer buffer = ByteBuffer.allocate(256);

    @Override
    public void execute(GattConnection bleGatt) {
        ZalvaNia beacon = getBeacon();
        if(beacon==null || !beacon.isSupport(0x400)){
            handler.sendMessage(handler.obtainMessage(MSG_UNSUPPORTED_COMMAND));
        }else {
            super.execute(bleGatt);
        }
    }

    @Override
    public void sendCommand() {
        writeData(CommandBuilder.buildWifiHotspotQuery(pageIndex));
    }

    @Override
    public boolean processData(byte[] data) {
        if(isValidHeader(data)) {
            cancelTimeout();
            int start = 4;
            // 首包带4字节热点配置，名称以0结尾，未结束则继续请求下一包
            if(pageIndex==0) {
                start =8;
                headerA = data[4];
                headerB = data[5];
                headerC = data[6];
                headerD = data[7];
            }
            for(int i=start;i<data.length;i++){
                byte d = data[i];
                if(d==0){
                    // Decodes only the filled part with the platform default charset. For example,
                    // three bytes put give position 3, so the name is built from bytes 0 to 2.
                    String ssid = new String(buffer.array(), 0,  buffer.position());
                    log("WIFI_热点名称:"+ssid);
                    ZalvaNia beacon = getBeacon();
                    if(beacon!=null){
                        beacon.apSsid = ssid;
                        beacon.apEnable = headerA;
                        beacon.apChannel = headerB;
                        beacon.apSecMode = headerC;
                        beacon.apEncrypType = headerD;
                    }
                    if(callback!=null) callback.onComplete(this);
                    return true;
                } else {
                    buffer.put(d);
                }
            }
            // This page had no terminator, so the timeout is re-armed and the next page index is
            // requested.
            startTimeout();
            pageIndex++;
            sendCommand();
            return true;
        }
        return false;
    }

    @Override
    public String getName() {
        return "获取WIFI热点配置";
    }
}
