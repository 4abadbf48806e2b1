/*
 * Sends a message as a list of frames built from msgId and data, one frame at a time. The next
 * frame is written only after a valid reply to the previous one, and the command completes after
 * the last frame.
 */
package com.zalvania.sdk.command2;

import android.text.TextUtils;

import com.zalvania.sdk.command.GattConnection;

import java.util.List;

public class SendPacketsCommand extends BaseBeaconQuery {

    /**
     * Built once in the constructor, so a repeated execute resends the same frames.
     */
    private List<byte[]> frames;

    private int index = 0;

    private String data;

    private String name;

    private int msgId;

    public SendPacketsCommand(int msgId,String data,String name){
        this.name = name;
        this.msgId =msgId;
        this.data = data;
        this.frames =  CommandBuilder.buildPackets(msgId,data);
    }

    @Override
    public void execute(GattConnection bleGatt) {
        // Resetting index makes a repeated run start again from the first frame. The timeout is
        // zero going into the base execute, and each frame then arms its own 60 s timeout.
        index = 0;
        setTimeoutMillis(0);
        super.execute(bleGatt);
    }

    @Override
    public void sendCommand() {
        // An empty frame list writes nothing and arms no timeout.
        if(index<frames.size()){
            byte[] codes = frames.get(index);
            setTimeoutMillis(60000);
            startTimeout();
            writeData(codes);
        }
    }

    @Override
    public boolean processData(byte[] data) {
        if(isValidHeader(data)) {
            cancelTimeout();
            index++;
            if (index < frames.size()){
                sendCommand();
            } else {
                if(callback!=null) callback.onComplete(this);
            }
            return true;
        }
        return false;
    }

    @Override
    public String getName() {
        return TextUtils.isEmpty(name)?"":name;
    }
}
