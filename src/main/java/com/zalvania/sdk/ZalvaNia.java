/*
 * Mutable record of one beacon that the read commands fill field by field, e.g. BatteryCommand
 * sets battery and HardwareCommand sets hardwareType and firmwareNum. Fields start at Java
 * defaults (0, null) except txPower, which starts at the not-set level, so a 0 or null may just
 * mean not yet read. Utils.computeAccuracy reads rssi and measuredPower, and isSupport tests the
 * features word. Nothing is synchronized, so the commands that fill it and the code that reads it
 * share the fields unguarded.
 */
package com.zalvania.sdk;

/**
 * A beacon as the SDK knows it: what a scan saw of it and what the commands read from or wrote to it.
 */
public class ZalvaNia {
    private String macAddress;
    /**
     * NameCommand stores the UTF-8 text here with leading and trailing spaces and control
     * characters, such as zero padding, trimmed off.
     */
    private String name;
    /**
     * 0 means no rssi: Utils.computeAccuracy then returns -1.0 instead of a distance.
     */
    private int rssi;
    /**
     * UuidCommand stores the read bytes as lowercase hex without dashes, so 16 bytes give 32
     * characters, not the 8-4-4-4-12 form.
     */
    private String uuid;
    private int major;
    private int minor;
    private String uuid2;
    private int major2;
    private int minor2;
    private String uuid3;
    private int major3;
    private int minor3;
    /**
     * 0 means unknown, and Utils.computeAccuracy then uses -59 in its place; e.g. rssi -70 with 0
     * here gives ratio 70/59, about 1.19, which takes the second formula.
     */
    private int measuredPower;
    /**
     * Starts as ZalvaNiaPowerLevel_Default (gear -10000), the not-set level, until TxPowerCommand
     * reads the device's gear.
     */
    private ZalvaNiaPower txPower = ZalvaNiaPower.ZalvaNiaPowerLevel_Default;
    private int adIntervalMillis;
    private int aswIntervalMillis;
    /**
     * BatteryCommand and TemperatureCommand store one unsigned byte here and in temperature, so
     * both range from 0 to 255.
     */
    private int battery;
    private int temperature;
    private int batteryIntervalMillis;
    private int temperatureIntervalMillis;
    private int lightIntervalMillis;
    private int deviceMode;
    private int autoSleep;
    private int advMode;
    private int ch37Off;
    private int ch38Off;
    private int ch39Off;
    private int modeByteHigh;
    private int modeByteLow;
    /**
     * HardwareCommand fills this and firmwareNum from two big-endian 16-bit words, each 0 to
     * 65535.
     */
    private int hardwareType;
    private int firmwareNum;
    private String url;
    /**
     * The setter keeps the caller's array itself and the getter returns that same array, so later
     * changes to it show here.
     */
    private byte[] userData;
    private int features;

    /**
     * These network fields are public with no accessors, so code reads and writes them directly;
     * like the others they start at 0 or null.
     */
    public int netRestart;
    public int netType;
    public String wifiSsid;
    public String apSsid;
    public int apEnable;
    public int apChannel;
    public int apSecMode;
    public int apEncrypType;

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getMajor() {
        return major;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public int getMinor() {
        return minor;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public String getUuid2() {
        return uuid2;
    }

    public void setUuid2(String uuid2) {
        this.uuid2 = uuid2;
    }

    public int getMajor2() {
        return major2;
    }

    public void setMajor2(int major2) {
        this.major2 = major2;
    }

    public int getMinor2() {
        return minor2;
    }

    public void setMinor2(int minor2) {
        this.minor2 = minor2;
    }

    public String getUuid3() {
        return uuid3;
    }

    public void setUuid3(String uuid3) {
        this.uuid3 = uuid3;
    }

    public int getMajor3() {
        return major3;
    }

    public void setMajor3(int major3) {
        this.major3 = major3;
    }

    public int getMinor3() {
        return minor3;
    }

    public void setMinor3(int minor3) {
        this.minor3 = minor3;
    }

    public int getMeasuredPower() {
        return measuredPower;
    }

    public void setMeasuredPower(int measuredPower) {
        this.measuredPower = measuredPower;
    }

    public ZalvaNiaPower getTxPower() {
        return txPower;
    }

    public void setTxPower(ZalvaNiaPower txPower) {
        this.txPower = txPower;
    }

    public int getAdIntervalMillis() {
        return adIntervalMillis;
    }

    public void setAdIntervalMillis(int adIntervalMillis) {
        this.adIntervalMillis = adIntervalMillis;
    }

    public int getAswIntervalMillis() {
        return aswIntervalMillis;
    }

    public void setAswIntervalMillis(int aswIntervalMillis) {
        this.aswIntervalMillis = aswIntervalMillis;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public int getBatteryIntervalMillis() {
        return batteryIntervalMillis;
    }

    public void setBatteryIntervalMillis(int batteryIntervalMillis) {
        this.batteryIntervalMillis = batteryIntervalMillis;
    }

    public int getTemperatureIntervalMillis() {
        return temperatureIntervalMillis;
    }

    public void setTemperatureIntervalMillis(int temperatureIntervalMillis) {
        this.temperatureIntervalMillis = temperatureIntervalMillis;
    }

    public int getLightIntervalMillis() {
        return lightIntervalMillis;
    }

    public void setLightIntervalMillis(int lightIntervalMillis) {
        this.lightIntervalMillis = lightIntervalMillis;
    }

    public int getDeviceMode() {
        return deviceMode;
    }

    public void setDeviceMode(int deviceMode) {
        this.deviceMode = deviceMode;
    }

    public int getAutoSleep() {
        return autoSleep;
    }

    public void setAutoSleep(int autoSleep) {
        this.autoSleep = autoSleep;
    }

    public int getAdvMode() {
        return advMode;
    }

    public void setAdvMode(int advMode) {
        this.advMode = advMode;
    }

    public int getCh37Off() {
        return ch37Off;
    }

    public void setCh37Off(int ch37Off) {
        this.ch37Off = ch37Off;
    }

    public int getCh38Off() {
        return ch38Off;
    }

    public void setCh38Off(int ch38Off) {
        this.ch38Off = ch38Off;
    }

    public int getCh39Off() {
        return ch39Off;
    }

    public void setCh39Off(int ch39Off) {
        this.ch39Off = ch39Off;
    }

    public void setModeByteHigh(int modeByteHigh) {
        this.modeByteHigh = modeByteHigh;
    }

    public void setModeByteLow(int modeByteLow) {
        this.modeByteLow = modeByteLow;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public byte[] getUserData() {
        return userData;
    }

    public void setUserData(byte[] userData) {
        this.userData = userData;
    }

    public int getFeatures() {
        return features;
    }

    public void setFeatures(int features) {
        this.features = features;
    }

    /**
     * Tests a bit of the feature word that the device reports (StatusQuery), e.g. 0x400 Wi-Fi and 0x800 the second and
     * third iBeacon and the channel switches. No bit is set before the device has been asked.
     */
    public boolean isSupport(int featureBit) {
        // Any one matching bit is enough: with features 0x400, isSupport(0x400) and
        // isSupport(0xC00) both give true, while isSupport(0x800) gives false.
        return (features & featureBit) != 0;
    }
}
