/*
 * Writes a measured power value and, after the reply is parsed, records that same value on the
 * beacon object. The reply bytes themselves are not read.
 */
package com.zalvania.sdk.command2;

import com.zalvania.sdk.ZalvaNia;

public class SetMeasuredPowerCommand extends BaseBeaconQuery {

    private final int measuredPower;

    public SetMeasuredPowerCommand(int msPower){
        this.measuredPower = msPower;
    }

    @Override
    public void sendCommand() {
        writeData(CommandBuilder.buildMeasuredPower(measuredPower));
    }

    @Override
    public void parsePayload(byte[] data) {
        ZalvaNia beacon = getBeacon();
        if (beacon != null ) {
            beacon.setMeasuredPower(measuredPower);
        }
    }

    @Override
    public String getName() {
        return "设置测量功率";
    }
}
