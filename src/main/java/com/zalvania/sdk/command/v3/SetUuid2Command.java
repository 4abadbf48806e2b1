package com.zalvania.sdk.command.v3;

import com.zalvania.sdk.ZalvaNia;
import com.zalvania.sdk.command.GattConnection;
import com.zalvania.sdk.command2.BaseBeaconQuery;
import com.zalvania.sdk.command2.CommandBuilder;

/**
 * 设置UUID2
 */
public class SetUuid2Command extends BaseBeaconQuery {

    private final int index;

    private final String uuid;

    public SetUuid2Command(String uuid){
        this(2, uuid);
    }

    /**
     * index 2 or 3: which of the extra uuids is set.
     */
    protected SetUuid2Command(int index, String uuid){
        this.index = index;
        this.uuid = uuid;
    }

    /**
     * Checks feature 0x800 before connecting. If that feature is missing, or there is no beacon,
     * MSG_UNSUPPORTED_COMMAND is posted and nothing is sent.
     */
    @Override
    public void execute(GattConnection bleGatt) {
        ZalvaNia beacon = getBeacon();
        if(beacon==null || !beacon.isSupport(0x800)){
            handler.sendMessage(handler.obtainMessage(MSG_UNSUPPORTED_COMMAND));
        }else {
            super.execute(bleGatt);
        }
    }

    @Override
    public void sendCommand() {
        writeData(CommandBuilder.buildUuid(index,uuid));
    }

    /**
     * Caches the requested uuid the way the readers store it: 32 lowercase hex digits, no dashes.
     */
    @Override
    public void parsePayload(byte[] data) {
        ZalvaNia beacon = getBeacon();
        if(beacon!=null){
            String hexUuid = uuid.replace("-", "").toLowerCase();
            if (index == 2) {
                beacon.setUuid2(hexUuid);
            } else {
                beacon.setUuid3(hexUuid);
            }
        }
    }

    @Override
    public String getName() {
        return "设置UUID" + index;
    }
}
