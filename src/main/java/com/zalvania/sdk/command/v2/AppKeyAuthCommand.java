package com.zalvania.sdk.command.v2;

/**
 * The connect-time key check: the key is written as UpdateAppKeyCommand writes it; only the name differs.
 */
public class AppKeyAuthCommand extends UpdateAppKeyCommand {

    public AppKeyAuthCommand(String key) {
        super(key);
    }

    @Override
    public String getName() {
        return "校验APPKEY";
    }
}
