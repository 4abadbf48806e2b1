/*
 * Packs the Wi-Fi upstream IP settings into a JSON string, splits it into frames and sends them to
 * beacons that support feature 0x400. Each frame is written after a valid reply to the previous
 * one, and the command completes after the last. Nothing is recorded on the beacon.
 */
package com.zalvania.sdk.command2;

import com.zalvania.sdk.ZalvaNia;
import com.zalvania.sdk.command.GattConnection;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置WIFI上级接入IP
 * */
public class SetWifiIpCommand extends BaseBeaconQuery {

    private List<byte[]> frames;

    private int index = 0;

    private final int ipType;

    private final String ipAddress;

    private final String ipNetmask;

    private final String ipGateway;

    private final String dns;

    private final String lanIpAddress;

    public SetWifiIpCommand(int ipType, String ipAddress, String ipNetmask, String ipGateway, String dns, String lanIpAddress){
        this.ipType = ipType;
        this.ipAddress = ipAddress;
        this.ipNetmask = ipNetmask;
        this.ipGateway = ipGateway;
        this.dns = dns;
        this.lanIpAddress = lanIpAddress;
        // The keys are protocol, ipaddr, netmask, gateway, dns and lan_ipaddr. A null string
        // argument drops its key, because org.json's put removes the mapping when the value is
        // null.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("protocol",ipType);
            jsonObject.put("ipaddr",ipAddress);
            jsonObject.put("netmask",ipNetmask);
            jsonObject.put("gateway",ipGateway);
            jsonObject.put("dns",dns);
            jsonObject.put("lan_ipaddr",lanIpAddress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON text is framed once at construction, so re-running the command resends the same
        // settings.
        this.frames =  CommandBuilder.buildWifiIp(jsonObject.toString());
    }

    @Override
    public void execute(GattConnection bleGatt) {
        ZalvaNia beacon = getBeacon();
        if(beacon==null || !beacon.isSupport(0x400)){
            handler.sendMessage(handler.obtainMessage(MSG_UNSUPPORTED_COMMAND));
        } else {
            index = 0;
            // The timeout is zero going into the base execute. sendCommand arms a 40 s timeout
            // before each frame.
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
                if(callback!=null) callback.onComplete(this);
            }
            return true;
        }
        return false;
    }

    @Override
    public String getName() {
        return "设置WIFI上级接入IP";
    }
}
