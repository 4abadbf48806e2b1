/*
 * Reads the beacon's Eddystone URL and stores it on the beacon.
 */
package com.zalvania.sdk.command2;

import com.zalvania.sdk.ZalvaNia;
import com.zalvania.sdk.utils.EddyStone;
import com.zalvania.sdk.utils.Util;

/**
 * 获取EddyStone Url
 */
public class EddyStoneUrlQuery extends BaseBeaconQuery {

    @Override
    public void sendCommand() {
        writeData(CommandBuilder.eddyStoneUrl());
    }

    @Override
    public void parsePayload(byte[] payload) {
        // Every byte after the two header bytes is passed to EddyStone.of and decoded by urlV2,
        // then run through Util.MatchCode before it is logged and stored.
        String eddyStone = EddyStone.urlV2(EddyStone.of(payload, 2, payload.length - 2));
        eddyStone = Util.MatchCode(eddyStone);
        log("eddyStone:" + eddyStone);

        ZalvaNia beacon = getBeacon();
        if (beacon != null) {
            beacon.setUrl(eddyStone);
        }
    }

    @Override
    public String getName() {
        return "获取EddyStoneURL";
    }
}
