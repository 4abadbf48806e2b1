/*
 * Write request for a beacon, filled by the caller with just the values to change. Values are
 * stored exactly as given, with no range or format checks, so validation falls to whatever writes
 * them to the device. The private fields have getters and setters; the public ones (Wi-Fi, network
 * and command fields and autoSleepEnable) are assigned directly, and autoSleepEnable is the one
 * that also has accessors.
 */
package com.zalvania.sdk;

/**
 * The values to write to a beacon. Whatever is left unset (UNSET, null, ZalvaNiaPowerLevel_Default) is not written.
 */
public class ZalvaNiaConfig {
    /**
     * Marker for an int left unset. It is an ordinary int, so -10000 itself can never be
     * requested, and it equals the gear of ZalvaNiaPowerLevel_Default, so txPower.getGear() yields
     * the same marker when the power is unset.
     */
    private static final int UNSET = -10000;

    /**
     * Strings and the userData array use null as their unset mark.
     */
    private String name;
    private String uuid;
    /**
     * Major and minor are not range checked here; any value other than UNSET counts as set.
     */
    private int major = UNSET;
    private int minor = UNSET;
    private String uuid2;
    private int major2 = UNSET;
    private int minor2 = UNSET;
    private String uuid3;
    private int major3 = UNSET;
    private int minor3 = UNSET;
    /**
     * Unset is UNSET here, not 0 as in ZalvaNia, so 0 can be requested as a real value.
     */
    private int measuredPower = UNSET;
    /**
     * ZalvaNiaPowerLevel_Default is the unset mark; ZalvaNiaPowerLevelDefault, a different
     * constant with gear 5, is a real level and would be written.
     */
    private ZalvaNiaPower txPower = ZalvaNiaPower.ZalvaNiaPowerLevel_Default;
    private int adIntervalMillis = UNSET;
    private int aswIntervalMillis = UNSET;
    private int batteryIntervalMillis = UNSET;
    private int temperatureIntervalMillis = UNSET;
    private int lightIntervalMillis = UNSET;
    private String appKey;
    private int deviceMode = UNSET;
    private int advMode = UNSET;
    private int ch37Off = UNSET;
    private int ch38Off = UNSET;
    private int ch39Off = UNSET;
    private String url;
    /**
     * The setter keeps the caller's array itself, so changing that array after setting it also
     * changes what this config holds.
     */
    private byte[] userData;
    private int apEnable = UNSET;
    private String apSsid;
    /**
     * The AP and Wi-Fi passwords are held as plain Strings in this object.
     */
    private String apPassword;

    /**
     * Public fields get no range checks and, apart from autoSleepEnable, no accessors; every int
     * among them starts as UNSET and every String as null.
     */
    public int autoSleepEnable = UNSET;
    public String wifiSsid;
    public String wifiPassword;
    public int netRestart = UNSET;
    public int netType = UNSET;
    public int wifiIpType = UNSET;
    public String wifiIpAddress;
    public String wifiIpNetmask;
    public String wifiIpGateway;
    public String wifiDns;
    public String wifiLanIpAddress;
    public int cmdMsgId = UNSET;
    public String cmdData;
    public String cmdName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public int getDeviceMode() {
        return deviceMode;
    }

    public void setDeviceMode(int deviceMode) {
        this.deviceMode = deviceMode;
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

    public int getApEnable() {
        return apEnable;
    }

    public void setApEnable(int apEnable) {
        this.apEnable = apEnable;
    }

    public String getApSsid() {
        return apSsid;
    }

    public void setApSsid(String apSsid) {
        this.apSsid = apSsid;
    }

    public String getApPassword() {
        return apPassword;
    }

    public void setApPassword(String apPassword) {
        this.apPassword = apPassword;
    }

    /**
     * Returns the int, not a boolean: UNSET (-10000) when not set, so a caller testing it must
     * compare against the values it means rather than treat nonzero as enabled.
     */
    public int isAutoSleepEnable() {
        return autoSleepEnable;
    }

    public void setAutoSleepEnable(int autoSleepEnable) {
        this.autoSleepEnable = autoSleepEnable;
    }
}
