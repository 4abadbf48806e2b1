/*
 * Hands the key to BaseKeyCommand's constructor and adds only its own name; all other behavior is
 * inherited.
 */
package com.zalvania.sdk.command2;

public class VerifyAppKeyCommand extends BaseKeyCommand {

    public VerifyAppKeyCommand(String key){
        super(key);
    }

    @Override
    public String getName() {
        return "验证AppKey";
    }
}
