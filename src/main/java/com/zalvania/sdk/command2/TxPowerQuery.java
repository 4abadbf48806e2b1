/*
 * Reads the beacon's transmit power setting and stores the value mapped by
 * Util.matchTXValueV3_NEW.
 */
package com.zalvania.sdk.command2;

import com.zalvania.sdk.ZalvaNia;
import com.zalvania.sdk.utils.Util;

import java.nio.ByteBuffer;

/**
 * 获取发射功率
 */
public class TxPowerQuery extends BaseBeaconQuery {

    @Override
    public void sendCommand() {
        writeData(CommandBuilder.txPower());
    }

    @Override
    public void parsePayload(byte[] payload) {
        // The raw level is the unsigned byte at offset 2. The log shows this raw value, while the
        // beacon receives the mapped one.
        ByteBuffer buf = ByteBuffer.wrap(payload, 2, payload.length - 2);
        byte byteTxPower = buf.get();
        int txPower = byteTxPower & 0xFF;
        log("txPower: " + txPower);
        ZalvaNia beacon = getBeacon();
        if (beacon != null) {
            beacon.setTxPower(Util.matchTXValueV3_NEW(txPower));
        }
    }

    @Override
    public String getName() {
        return "获取测量功率";
    }
}
