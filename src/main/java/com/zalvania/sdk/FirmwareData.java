package com.zalvania.sdk;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.zip.CRC32;

/**
 * A firmware image on its way to a device: its head (image length, hardware type, firmware number), the image in
 * blocks of 16 bytes, and its tail (CRC32 of the image).
 */
public class FirmwareData {
    public static final int BLOCK_SIZE = 16;

    private int wareType;
    private byte[] data = new byte[0];
    private int hardwareType;
    private int firmwareNum;
    private int position = 0;

    public void setWareType(int wareType) {
        this.wareType = wareType;
    }

    public void setData(byte[] data) {
        this.data = data;
        this.position = 0;
    }

    public void setHardwareType(int hardwareType) {
        this.hardwareType = hardwareType;
    }

    public void setFirmwareNum(int firmwareNum) {
        this.firmwareNum = firmwareNum;
    }

    public byte[] getHead() {
        return ByteBuffer.allocate(8).putInt(data.length).putShort((short) hardwareType)
                .putShort((short) firmwareNum).array();
    }

    public byte[] getTail() {
        CRC32 crc = new CRC32();
        crc.update(data);
        return ByteBuffer.allocate(4).putInt((int) crc.getValue()).array();
    }

    /**
     * The next block of the image, null when all have been taken.
     */
    public byte[] nextBlock() {
        if (isFinished()) {
            return null;
        }
        int end = Math.min(position + BLOCK_SIZE, data.length);
        byte[] block = Arrays.copyOfRange(data, position, end);
        position = end;
        return block;
    }

    public boolean isFinished() {
        return position >= data.length;
    }

    public int getProgress() {
        return position;
    }

    public int getTotal() {
        return data.length;
    }
}
