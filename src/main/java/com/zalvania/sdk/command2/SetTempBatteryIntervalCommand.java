/*
 * Writes the battery and temperature reporting intervals in one command. After the reply, both are
 * stored on the beacon exactly as they were passed. The reply bytes are not examined.
 */
package com.zalvania.sdk.command2;

import com.zalvania.sdk.ZalvaNia;

public class SetTempBatteryIntervalCommand extends BaseBeaconQuery {

    private final int batteryIntervalMillis;

    private final int temperatureIntervalMillis;

    public SetTempBatteryIntervalCommand(int batteryIntervalMillis,int temperatureIntervalMillis){
        this.batteryIntervalMillis =batteryIntervalMillis;
        this.temperatureIntervalMillis = temperatureIntervalMillis;
    }

    @Override
    public void sendCommand() {
        // Argument order matters: the battery interval goes first and the temperature interval
        // second, as in the constructor.
        writeData(CommandBuilder.buildBatteryTemperatureInterval(batteryIntervalMillis,temperatureIntervalMillis));
    }

    @Override
    public void parsePayload(byte[] data) {
        ZalvaNia beacon = getBeacon();
        if(beacon!=null){
            beacon.setBatteryIntervalMillis(batteryIntervalMillis);
            beacon.setTemperatureIntervalMillis(temperatureIntervalMillis);
        }
    }

    @Override
    public String getName() {
        return "设置温感电量间隔";
    }
}
