package com.zalvania.sdk.command.setting;

/**
 * The connect-time key check: the key (with its suffix) is written as WriteAppKeyCommand writes it; only the name
 * differs.
 */
public class KeyAuthCommand extends WriteAppKeyCommand {

    public KeyAuthCommand(String appKeyPlus01) {
        super(appKeyPlus01);
    }

    @Override
    public String getName() {
        return "校验APPKEY";
    }
}
