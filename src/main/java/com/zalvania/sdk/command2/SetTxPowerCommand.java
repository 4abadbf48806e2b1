/*
 * Writes a transmit power value. After the reply, the beacon stores the value that
 * Util.matchTXValueV3_NEW_Fixed returns for it, not the raw argument.
 */
package com.zalvania.sdk.command2;

import com.zalvania.sdk.ZalvaNia;
import com.zalvania.sdk.utils.Util;

public class SetTxPowerCommand extends BaseBeaconQuery {

    private final int txPower;

    public SetTxPowerCommand(int txPower){
        this.txPower = txPower;
    }

    @Override
    public void sendCommand() {
        writeData(CommandBuilder.buildTxPower(txPower));
    }

    @Override
    public void parsePayload(byte[] data) {
        ZalvaNia beacon = getBeacon();
        if (beacon != null ) {
            // The mapped value is stored, so what the beacon holds may differ from txPower.
            beacon.setTxPower(Util.matchTXValueV3_NEW_Fixed(txPower));
        }
    }

    @Override
    public String getName() {
        return "设置测量功率";
    }
}
