package com.zalvania.sdk.command.v3;

/**
 * 设置UUID3: as SetUuid2Command, for the third uuid.
 */
public class SetUuid3Command extends SetUuid2Command {

    public SetUuid3Command(String uuid){
        super(3, uuid);
    }
}
