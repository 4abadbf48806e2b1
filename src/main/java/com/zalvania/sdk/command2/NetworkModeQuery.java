/*
 * Queries the beacon's network mode, only on beacons with feature 1024, and stores the fifth byte
 * of the reply in the beacon's netType field.
 */
package com.zalvania.sdk.command2;

import com.zalvania.sdk.ZalvaNia;
import com.zalvania.sdk.command.GattConnection;

/**
 * 查询上网模式
 */
public class NetworkModeQuery extends BaseBeaconQuery {

    @Override
    public void execute(GattConnection connection) {
        ZalvaNia beacon = getBeacon();
        // As with the other feature-1024 queries, a missing beacon or feature posts MSG_UNSUPPORTED_COMMAND
        // instead of sending.
        if (beacon == null || !beacon.isSupport(1024)) {
            handler.sendMessage(handler.obtainMessage(MSG_UNSUPPORTED_COMMAND));
            return;
        }

        super.execute(connection);
    }

    @Override
    public void sendCommand() {
        writeData(CommandBuilder.networkMode());
    }

    @Override
    public void parsePayload(byte[] payload) {
        // Read as a signed byte straight from the payload, without the ByteBuffer decoding the
        // other queries use, so the reply must be at least five bytes long.
        int netType = payload[4];
        ZalvaNia beacon = getBeacon();
        if (beacon != null) {
            beacon.netType = netType;
        }
    }

    @Override
    public String getName() {
        return "查询上网模式";
    }
}
