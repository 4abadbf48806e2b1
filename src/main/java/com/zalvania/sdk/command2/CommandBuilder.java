/*
 * Builds the byte frames the V3 commands write: queries with an empty or one-byte payload,
 * settings whose codes combine SET with a query code, and multi-part values split into
 * acknowledged parts. Every public builder passes through frame, which adds the two-byte header
 * and caps the payload. The helpers shorts, texts and hex16 turn ints, strings and hex text into
 * payload bytes. The class keeps no state, so builders can be called in any order. A caller
 * holding a list sends its frames in order and waits for each reply, as SetApConfigCommand does.
 */
package com.zalvania.sdk.command2;

import com.zalvania.sdk.utils.EddyStone;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * V3 frames: [code, length, payload...], length counting the whole frame, 20 bytes at most. The device answers on
 * the notify characteristic with a frame that starts with the same code and carries its own length.
 * Values that need more room go in several frames [code, length, index, count, part...], each acknowledged.
 * Numbers are big-endian.
 */
public class CommandBuilder {
    /**
     * frame keeps at most 18 payload bytes after its two-byte header. frames puts 16 content bytes
     * in each part, after the part's index and count.
     */
    public static final int MAX_FRAME = 20;

    /**
     * Query codes. Each query builder below sends one of them with an empty payload, or with a
     * one-byte page for the two wifi queries.
     */
    public static final int DEVICE_TYPE = 0x01;
    public static final int DEVICE_NAME = 0x02;
    public static final int DEVICE_MODE = 0x03;
    public static final int UUID = 0x04;
    public static final int MAJOR_MINOR = 0x05;
    public static final int UUID2 = 0x06;
    public static final int MAJOR_MINOR2 = 0x07;
    public static final int UUID3 = 0x08;
    public static final int MAJOR_MINOR3 = 0x09;
    public static final int BATTERY_TEMPERATURE = 0x0A;
    public static final int TX_POWER = 0x0B;
    public static final int MEASURED_POWER = 0x0C;
    public static final int INTERVAL = 0x0D;
    public static final int EDDYSTONE_URL = 0x0E;
    public static final int USER_DATA = 0x0F;
    public static final int STATUS = 0x10;
    public static final int ADV_INTERVAL = 0x11;
    public static final int NETWORK_MODE = 0x12;
    public static final int AUTO_RECONNECT = 0x13;
    public static final int WIFI_PARAMS = 0x15;
    public static final int WIFI_HOTSPOT = 0x16;
    /** A setting's code is its query's code with 0x20 added. */
    public static final int SET = 0x20;
    /**
     * The builders below use these codes as they stand, without combining them with SET.
     */
    public static final int SET_WIFI_CONNECT = 0x35;
    public static final int SET_AP_CONFIG = 0x36;
    public static final int SET_WIFI_IP = 0x37;
    public static final int SEND_PACKETS = 0x38;
    public static final int KEY = 0x3A;
    public static final int FIRMWARE_SEGMENT = 0x40;
    public static final int FIRMWARE_DATA = 0x41;
    public static final int FIRMWARE_DONE = 0x42;

    private static byte[] frame(int code, byte[] payload) {
        // A payload over 18 bytes is cut silently, so a frame never exceeds MAX_FRAME. An empty
        // payload gives the two-byte frame [code, 2].
        int length = Math.min(payload.length, MAX_FRAME - 2);
        byte[] frame = new byte[length + 2];
        frame[0] = (byte) code;
        // The length byte counts the header too, so a 4-byte payload makes frame[1] = 6.
        frame[1] = (byte) frame.length;
        System.arraycopy(payload, 0, frame, 2, length);
        return frame;
    }

    private static byte[] shorts(int... values) {
        // Each int is cast to a big-endian short that keeps its low 16 bits, so shorts(300, 1)
        // gives 01 2C 00 01.
        ByteBuffer buffer = ByteBuffer.allocate(values.length * 2);
        for (int value : values) {
            buffer.putShort((short) value);
        }
        return buffer.array();
    }

    private static List<byte[]> frames(int code, byte[] content) {
        // Two header bytes plus the index and count bytes leave 16 content bytes per frame.
        int part = MAX_FRAME - 4;
        // Ceiling division with a minimum of one. 0 bytes give one empty part and 16 give one
        // part. 40 give three parts of 16, 16 and 8 bytes, framed at 20, 20 and 12 bytes.
        int count = Math.max(1, (content.length + part - 1) / part);
        List<byte[]> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            byte[] piece = Arrays.copyOfRange(content, i * part, Math.min(content.length, (i + 1) * part));
            byte[] payload = new byte[piece.length + 2];
            // Each part carries its zero-based index and the total count, for example 0,3 then 1,3
            // then 2,3.
            payload[0] = (byte) i;
            payload[1] = (byte) count;
            System.arraycopy(piece, 0, payload, 2, piece.length);
            list.add(frame(code, payload));
        }
        return list;
    }

    private static byte[] texts(byte[] head, String... texts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(head, 0, head.length);
        for (String text : texts) {
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            out.write(bytes, 0, bytes.length);
            // Each string ends with a zero byte, so head {1} followed by "ab" gives 01 61 62 00.
            out.write(0);
        }
        return out.toByteArray();
    }

    private static byte[] hex16(String hex) {
        try {
            // Dashes are stripped, then the hex is decoded and zero-padded or cut to 16 bytes. A
            // standard 36-character uuid yields exactly 16 bytes.
            return Arrays.copyOf(Hex.decodeHex(hex.replace("-", "").toCharArray()), 16);
        } catch (DecoderException e) {
            // Odd-length or non-hex text surfaces as an unchecked IllegalArgumentException, so the
            // builders need no throws clause.
            throw new IllegalArgumentException(e);
        }
    }

    //=================================== queries ===================================

    public static byte[] deviceType() {
        // Every query frame without a page is two bytes: its code and the length 2.
        return frame(DEVICE_TYPE, new byte[0]);
    }

    public static byte[] deviceName() {
        return frame(DEVICE_NAME, new byte[0]);
    }

    public static byte[] buildDeviceModeQuery() {
        return frame(DEVICE_MODE, new byte[0]);
    }

    public static byte[] uuid() {
        return frame(UUID, new byte[0]);
    }

    public static byte[] majorMinor() {
        return frame(MAJOR_MINOR, new byte[0]);
    }

    public static byte[] uuid2() {
        return frame(UUID2, new byte[0]);
    }

    public static byte[] majorMinor2() {
        return frame(MAJOR_MINOR2, new byte[0]);
    }

    public static byte[] uuid3() {
        return frame(UUID3, new byte[0]);
    }

    public static byte[] majorMinor3() {
        return frame(MAJOR_MINOR3, new byte[0]);
    }

    public static byte[] batteryTemperature() {
        return frame(BATTERY_TEMPERATURE, new byte[0]);
    }

    public static byte[] txPower() {
        return frame(TX_POWER, new byte[0]);
    }

    public static byte[] measuredPower() {
        return frame(MEASURED_POWER, new byte[0]);
    }

    public static byte[] interval() {
        return frame(INTERVAL, new byte[0]);
    }

    public static byte[] eddyStoneUrl() {
        return frame(EDDYSTONE_URL, new byte[0]);
    }

    public static byte[] userData() {
        return frame(USER_DATA, new byte[0]);
    }

    public static byte[] status() {
        return frame(STATUS, new byte[0]);
    }

    public static byte[] buildAdvIntervalQuery() {
        return frame(ADV_INTERVAL, new byte[0]);
    }

    public static byte[] networkMode() {
        return frame(NETWORK_MODE, new byte[0]);
    }

    public static byte[] autoReconnect() {
        return frame(AUTO_RECONNECT, new byte[0]);
    }

    public static byte[] wifiParams(int page) {
        // The page is the only payload byte and keeps only its low 8 bits.
        return frame(WIFI_PARAMS, new byte[]{(byte) page});
    }

    public static byte[] buildWifiHotspotQuery(int page) {
        return frame(WIFI_HOTSPOT, new byte[]{(byte) page});
    }

    //=================================== settings ===================================

    /**
     * The name in UTF-8, cut to 16 bytes so that the device's reply (name and two more bytes) fits a frame.
     */
    public static byte[] buildName(String name) {
        byte[] bytes = name.getBytes(StandardCharsets.UTF_8);
        return frame(SET | DEVICE_NAME, Arrays.copyOf(bytes, Math.min(16, bytes.length)));
    }

    public static byte[] buildMode(int mode) {
        // The payload is the low 16 bits of mode, high byte first.
        return frame(SET | DEVICE_MODE, shorts(mode));
    }

    /**
     * uuidIndex 1, 2 or 3; the uuid as hex, with or without dashes.
     */
    public static byte[] buildUuid(int uuidIndex, String uuid) {
        // The index picks the code from a 1-based table, so 2 gives UUID2 and code 0x26. An index
        // outside 1 to 3 throws ArrayIndexOutOfBoundsException.
        return frame(SET | new int[]{UUID, UUID2, UUID3}[uuidIndex - 1], hex16(uuid));
    }

    public static byte[] buildMajorMinor(int major, int minor) {
        return frame(SET | MAJOR_MINOR, shorts(major, minor));
    }

    public static byte[] buildMajorMinor2(int major, int minor) {
        return frame(SET | MAJOR_MINOR2, shorts(major, minor));
    }

    public static byte[] buildMajorMinor3(int major, int minor) {
        return frame(SET | MAJOR_MINOR3, shorts(major, minor));
    }

    public static byte[] buildTxPower(int txPower) {
        // Only the low byte is sent, so a negative power such as -4 goes out as 0xFC.
        return frame(SET | TX_POWER, new byte[]{(byte) txPower});
    }

    public static byte[] buildMeasuredPower(int measuredPower) {
        return frame(SET | MEASURED_POWER, new byte[]{(byte) measuredPower});
    }

    /**
     * A negative interval (not set) is sent as 0xFFFF, which the device reads as "keep".
     */
    public static byte[] buildBatteryTemperatureInterval(int batteryIntervalMillis, int temperatureIntervalMillis) {
        // Sent with code 0x2D; for example (-1, 500) gives the payload FF FF 01 F4.
        return frame(SET | INTERVAL, shorts(batteryIntervalMillis < 0 ? 0xFFFF : batteryIntervalMillis,
                temperatureIntervalMillis < 0 ? 0xFFFF : temperatureIntervalMillis));
    }

    public static byte[] buildAdvInterval(int advIntervalMillis, int aswIntervalMillis) {
        // The payload is the adv interval, then the asw interval, in four bytes; 100 and 0 give 00
        // 64 00 00.
        return frame(SET | ADV_INTERVAL, shorts(advIntervalMillis, aswIntervalMillis));
    }

    /**
     * The Eddystone-URL encoding of the url; an url with no known scheme is sent empty.
     */
    public static byte[] buildEddystoneUrl(String url) {
        byte[] encoded = EddyStone.encode(url);
        // A null from EddyStone.encode gives the two-byte frame [0x2E, 2].
        return frame(SET | EDDYSTONE_URL, encoded == null ? new byte[0] : encoded);
    }

    public static byte[] buildUserData(byte[] userData) {
        // Shorter arrays are zero-padded and longer ones cut to four bytes. A null array throws
        // NullPointerException.
        return frame(SET | USER_DATA, Arrays.copyOf(userData, 4));
    }

    public static byte[] buildKey(String key) {
        // The key uses code 0x3A as is, followed by the 16 decoded bytes, making an 18-byte frame.
        return frame(KEY, hex16(key));
    }

    public static byte[] buildNetType(int netType) {
        return frame(SET | NETWORK_MODE, new byte[]{(byte) netType});
    }

    public static byte[] buildNetRestart(int netRestart) {
        return frame(SET | AUTO_RECONNECT, new byte[]{(byte) netRestart});
    }

    /**
     * ssid and password, each ended by a zero byte.
     */
    public static List<byte[]> buildWifiConnect(String ssid, String psw) {
        // With an empty head, the content is just the two zero-terminated strings, split into
        // 16-byte parts by frames.
        return frames(SET_WIFI_CONNECT, texts(new byte[0], ssid, psw));
    }

    /**
     * The four settings bytes, then ssid and password, each ended by a zero byte.
     */
    public static List<byte[]> buildApConfig(int enable, int channel, int secMode, int encrypType, String ssid,
                                             String password) {
        // Four settings bytes, then ssid and password. With 8 ASCII characters each, that is 4+9+9
        // = 22 bytes, so two frames are sent.
        return frames(SET_AP_CONFIG, texts(new byte[]{(byte) enable, (byte) channel, (byte) secMode,
                (byte) encrypType}, ssid, password));
    }

    public static List<byte[]> buildWifiIp(String json) {
        // Unlike the text builders, no zero byte is appended to the json.
        return frames(SET_WIFI_IP, json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The message id, then the data, each ended by a zero byte.
     */
    public static List<byte[]> buildPackets(int msgId, String data) {
        // A null data is sent as an empty string, which leaves the content [msgId, 0] in a single
        // frame.
        return frames(SEND_PACKETS, texts(new byte[]{(byte) msgId}, data == null ? "" : data));
    }

    //=================================== firmware ===================================

    /**
     * The firmware's head or tail: the device tells them apart by their length (8 and 4 bytes).
     */
    public static byte[] buildFirmwareSegment(byte[] headOrTail) {
        return frame(FIRMWARE_SEGMENT, headOrTail);
    }

    public static byte[] buildFirmwareData(byte[] block) {
        // A block of up to 18 bytes is sent whole; frame drops any bytes beyond that.
        return frame(FIRMWARE_DATA, block);
    }

    public static byte[] buildFirmwareDone() {
        // The done frame has an empty payload, so it is [0x42, 2].
        return frame(FIRMWARE_DONE, new byte[0]);
    }
}
