/*
 * Reads the Wi-Fi SSID from a beacon with feature 1024, and the SSID may span several
 * notifications. Each reply's bytes are appended to ssidBuffer. When a zero byte or a full buffer
 * is reached, the SSID is stored and the callback fires. Otherwise packetIndex is advanced and the
 * next packet is requested with a fresh timeout.
 */
package com.zalvania.sdk.command2;

import com.zalvania.sdk.ZalvaNia;
import com.zalvania.sdk.command.GattConnection;

import java.nio.ByteBuffer;

/**
 * 获取WIFI连接参数
 */
public class WifiParamsQuery extends BaseBeaconQuery {

    /**
     * Index of the packet to request next. sendCommand puts it in the command, and it also decides
     * where SSID bytes start in the reply.
     */
    private int packetIndex = 0;
    /**
     * Gathers SSID bytes across all packets of this query, capped at 256 bytes.
     */
    private ByteBuffer ssidBuffer = ByteBuffer.allocate(256);

    @Override
    public void execute(GattConnection connection) {
        ZalvaNia beacon = getBeacon();
        if (beacon == null || !beacon.isSupport(1024)) {
            handler.sendMessage(handler.obtainMessage(MSG_UNSUPPORTED_COMMAND));
            return;
        }

        super.execute(connection);
    }

    @Override
    public void sendCommand() {
        writeData(CommandBuilder.wifiParams(packetIndex));
    }

    @Override
    public boolean processData(byte [] payload) {
        if(!isValidHeader(payload)) return false;

        cancelTimeout();

        // The first packet has four more leading bytes before the SSID data than later packets, so
        // copying starts at 8 there and at 4 afterwards.
        int startPos = packetIndex == 0 ? 8 : 4;

        for(int i = startPos;i < payload.length; i++) {
            byte b = payload[i];
            if(b == 0 || !ssidBuffer.hasRemaining()) {
                int len = ssidBuffer.position();
                String str = new String(ssidBuffer.array(),0, len);
                log("WIFI_SSID:" + str);
                ZalvaNia beacon = getBeacon();
                if (beacon != null) {
                    beacon.wifiSsid = str;
                }
                if(callback != null) {
                    callback.onComplete(this);
                }

                return true;
            }

            ssidBuffer.put(b);
        }

        // No terminator was found, so this packet has been fully stored and the next one is
        // requested. Returning true marks the notification as handled.
        startTimeout();
        packetIndex++;
        sendCommand();

        return true;
    }

    @Override
    public String getName() {
        return "获取WIFI连接参数";
    }
}
