/*
 * Plain holder for a firmware check result, handed to ZalvaNiaUpdateListener.onFirmWareUpdate;
 * every member is a field or its getter or setter, so it enforces no rules of its own.
 */
package com.zalvania.sdk;

/**
 * The result of a firmware check: the newest firmware for a hardware type and where to download it.
 */
public class Hardware {
    /**
     * False until set, so a Hardware that was never filled reads as needing no update.
     */
    private boolean needUpdate;
    private int hardwareType;
    private int firmwareNum;
    /**
     * Both URLs stay null until set; nothing here checks them.
     */
    private String firmwareAUrl;
    private String firmwareBUrl;

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    public int getHardwareType() {
        return hardwareType;
    }

    public void setHardwareType(int hardwareType) {
        this.hardwareType = hardwareType;
    }

    public int getFirmwareNum() {
        return firmwareNum;
    }

    public void setFirmwareNum(int firmwareNum) {
        this.firmwareNum = firmwareNum;
    }

    public String getFirmwareAUrl() {
        return firmwareAUrl;
    }

    public void setFirmwareAUrl(String firmwareAUrl) {
        this.firmwareAUrl = firmwareAUrl;
    }

    public String getFirmwareBUrl() {
        return firmwareBUrl;
    }

    public void setFirmwareBUrl(String firmwareBUrl) {
        this.firmwareBUrl = firmwareBUrl;
    }
}
