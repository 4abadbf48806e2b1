package com.zalvania.sdk.command2;

/**
 * Sends the 16 key bytes (the key's 32 hex characters). The first key command of a connection is
 * checked against the device's key; a later one sets it. Done when the device acknowledges.
 */
public class BaseKeyCommand extends BaseBeaconQuery {

    private final String key;

    public BaseKeyCommand(String key){
        this.key = key;
    }

    @Override
    public void sendCommand() {
        writeData(CommandBuilder.buildKey(key));
    }

    @Override
    public String getName() {
        return "设置AppKey";
    }
}
