/*
 * Queries a beacon's auto-reconnect setting over GATT: execute checks feature support before
 * anything is sent, sendCommand writes the request, and the fifth byte of the reply is stored on
 * the beacon.
 */
package com.zalvania.sdk.command2;

import com.zalvania.sdk.ZalvaNia;
import com.zalvania.sdk.command.GattConnection;

/**
 * 自动重连状态
 */
public class AutoReconnectQuery extends BaseBeaconQuery {

    @Override
    public void execute(GattConnection connection) {
        ZalvaNia beacon = getBeacon();
        // Requires feature 1024; otherwise MSG_UNSUPPORTED_COMMAND is posted and the command is not written.
        if (beacon == null || !beacon.isSupport(1024)) {
            handler.sendMessage(handler.obtainMessage(MSG_UNSUPPORTED_COMMAND));
            return;
        }

        super.execute(connection);
    }

    @Override
    public void sendCommand() {
        writeData(CommandBuilder.autoReconnect());
    }

    @Override
    public void parsePayload(byte[] payload) {
        // Byte 4 of the reply is read as a signed value, so a reply byte of 0xFF is stored as -1.
        int autoReconnect = payload[4];
        ZalvaNia beacon = getBeacon();
        if (beacon != null) {
            beacon.netRestart = autoReconnect;
        }
    }

    @Override
    public String getName() {
        return "查询自动重连";
    }
}
