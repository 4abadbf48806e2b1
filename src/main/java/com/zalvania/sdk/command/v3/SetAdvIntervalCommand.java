package com.zalvania.sdk.command.v3;

import com.zalvania.sdk.ZalvaNia;
import com.zalvania.sdk.command2.BaseBeaconQuery;
import com.zalvania.sdk.command2.CommandBuilder;

/**
 * 设置广播间隔
 */
public class SetAdvIntervalCommand extends BaseBeaconQuery {

    /**
     * Passed for either interval to keep the beacon's current value.
     */
    public static final int KEEP = -10000;

    private final int advIntervalMillis;

    private final int aswIntervalMillis;

    /**
     * The values actually sent, after KEEP is resolved.
     */
    private int sentAdvIntervalMillis;

    private int sentAswIntervalMillis;

    public SetAdvIntervalCommand(int advIntervalMillis,int aswIntervalMillis){
        this.advIntervalMillis = advIntervalMillis;
        this.aswIntervalMillis = aswIntervalMillis;
    }

    /**
     * A KEEP half is replaced by the beacon's current value, read when sending since the beacon
     * is set on the command only after construction.
     */
    @Override
    public void sendCommand() {
        ZalvaNia beacon = getBeacon();
        sentAdvIntervalMillis = advIntervalMillis;
        sentAswIntervalMillis = aswIntervalMillis;
        if(beacon!=null){
            if(advIntervalMillis==KEEP) sentAdvIntervalMillis = beacon.getAdIntervalMillis();
            if(aswIntervalMillis==KEEP) sentAswIntervalMillis = beacon.getAswIntervalMillis();
        }
        writeData(CommandBuilder.buildAdvInterval(sentAdvIntervalMillis,sentAswIntervalMillis));
    }

    /**
     * Caches the values sent, not ones read from the reply bytes.
     */
    @Override
    public void parsePayload(byte[] data) {
        ZalvaNia beacon = getBeacon();
        if(beacon!=null){
            beacon.setAdIntervalMillis(sentAdvIntervalMillis);
            beacon.setAswIntervalMillis(sentAswIntervalMillis);
        }
    }

    @Override
    public String getName() {
        return "设置广播间隔";
    }
}
