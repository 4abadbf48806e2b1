/*
 * Stand-in for a real V3 BLE beacon, which cannot be had here. It advertises an iBeacon frame through Robolectric's
 * BluetoothLeScanner shadow, takes GATT connections through the BluetoothDevice shadow, and answers the V3 frames
 * that the SDK writes (command2/CommandBuilder) from its own state, which the settings change. Its layouts follow
 * the SDK's callers and parsers (the frame layouts documented in CommandBuilder), not any vendor's firmware.
 */
package com.renrera.beacon.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.zalvania.sdk.BrightUuidV3;
import com.zalvania.sdk.utils.EddyStone;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.CRC32;

public class BeaconDevice {
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final long ADVERTISE_MILLIS = 1000;
    private static final int MAX_FRAME = 20;
    /** Android's status when the remote side ends a connection (GATT_CONN_TERMINATE_PEER_USER). */
    private static final int PEER_TERMINATED = 19;

    // The device's own table of V3 codes: a query's code, its setting = code + SET.
    private static final int TYPE = 0x01, NAME = 0x02, MODE = 0x03, UUID1 = 0x04, IDS1 = 0x05, UUID2 = 0x06,
            IDS2 = 0x07, UUID3 = 0x08, IDS3 = 0x09, BATTERY = 0x0A, TX = 0x0B, MPOWER = 0x0C, INTERVALS = 0x0D,
            URL = 0x0E, USER = 0x0F, STATUS = 0x10, ADV = 0x11, NET_TYPE = 0x12, NET_RESTART = 0x13, WIFI = 0x15,
            HOTSPOT = 0x16, SET = 0x20, WIFI_CONNECT = 0x35, AP_CONFIG = 0x36, WIFI_IP = 0x37, PACKETS = 0x38,
            KEY = 0x3A, FW_SEGMENT = 0x40, FW_DATA = 0x41, FW_DONE = 0x42;
    private static final int FEATURE_WIFI = 0x400, FEATURE_IBEACONS = 0x800;
    private static final String ZERO_UUID = "00000000-0000-0000-0000-000000000000";

    /** Config keys with their defaults; the type of the default is the type of the value. */
    private static final Object[][] DEFAULTS = {
            {"name", "Beacon"}, {"uuid", "e2c56db5-dffb-48d2-b060-d0f5a71096e0"}, {"major", 0}, {"minor", 0},
            {"measuredPower", -59}, {"rssi", -60}, {"txPower", 5}, {"advInterval", 800}, {"aswInterval", 0},
            {"battery", 100}, {"temperature", 25}, {"batteryInterval", 0}, {"temperatureInterval", 0},
            {"mode", 0}, {"eddystoneUrl", ""}, {"userData", "00000000"}, {"hardwareType", 0},
            {"firmwareNum", 0}, {"features", 0}, {"key", "00000000000000000000000000000000"},
            {"uuid2", ZERO_UUID}, {"major2", 0}, {"minor2", 0}, {"uuid3", ZERO_UUID}, {"major3", 0},
            {"minor3", 0}, {"netType", 0}, {"netRestart", 0}, {"wifiSsid", ""}, {"wifiPassword", ""},
            {"wifiIp", ""}, {"apEnable", 0}, {"apChannel", 0}, {"apSecMode", 0}, {"apEncrypType", 0},
            {"apSsid", ""}, {"apPassword", ""}, {"packets", ""}};

    private final JSONObject state = new JSONObject();
    private final String mac;
    private final BluetoothDevice device;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean on = false;
    private final List<Link> links = new ArrayList<>();

    private final Runnable advertiser = new Runnable() {
        @Override
        public void run() {
            if (isOn()) {
                advertise();
                handler.postDelayed(this, ADVERTISE_MILLIS);
            }
        }
    };

    /**
     * Takes the config (see DEFAULTS; mac is required) and registers with the Bluetooth shadows: the adapter's
     * device for this mac gets a connection interceptor, so connectGatt reaches this device. Starts switched off.
     */
    public BeaconDevice(JSONObject config) {
        mac = config.optString("mac").toUpperCase(Locale.ROOT);
        if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
            throw new IllegalArgumentException("bad mac: " + config.optString("mac"));
        }
        put("mac", mac);
        for (Object[] entry : DEFAULTS) {
            String key = (String) entry[0];
            put(key, entry[1] instanceof Integer ? config.optInt(key, (Integer) entry[1])
                    : config.optString(key, (String) entry[1]));
        }
        for (String key : new String[]{"uuid", "uuid2", "uuid3"}) {
            put(key, UUID.fromString(text(key)).toString());
        }
        put("userData", hex(Arrays.copyOf(unhex(text("userData")), 4)));
        put("key", hex(Arrays.copyOf(unhex(text("key")), 16)));
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(text("name"));
        shadowOf(device).setGattConnectionInterceptor(Link::new);
    }

    public String getMac() {
        return mac;
    }

    /**
     * On: an advertisement now and then about once a second of the main looper's clock. Off: none, and the
     * connections it has drop, as when its power goes.
     */
    public void setOn(boolean on) {
        synchronized (this) {
            if (this.on == on) {
                return;
            }
            this.on = on;
        }
        handler.removeCallbacks(advertiser);
        if (on) {
            handler.post(advertiser);
        } else {
            for (Link link : links) {
                if (link.alive()) {
                    link.drop();
                }
            }
        }
    }

    public synchronized boolean isOn() {
        return on;
    }

    /** A copy of the current state, under the config's keys (uuids dashed lowercase, hex values lowercase). */
    public synchronized JSONObject getState() {
        try {
            return new JSONObject(state.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    //=================================== advertising ===================================

    /** Flags, the iBeacon frame (company 0x004C) and the complete local name, from the current state. */
    private synchronized byte[] advertisement() {
        byte[] name = utf8(text("name"), 29);
        ByteBuffer b = ByteBuffer.allocate(3 + 27 + 2 + name.length);
        b.put(new byte[]{2, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15});
        b.put(uuidBytes(text("uuid"))).putShort((short) num("major")).putShort((short) num("minor"));
        b.put((byte) num("measuredPower"));
        b.put((byte) (name.length + 1)).put((byte) 0x09).put(name);
        return b.array();
    }

    private void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            return;
        }
        ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ClassParameter.from(byte[].class, advertisement()));
        int rssi;
        synchronized (this) {
            rssi = num("rssi");
        }
        ScanResult result = new ScanResult(device, record, rssi, SystemClock.elapsedRealtimeNanos());
        for (ScanCallback callback : new ArrayList<>(shadowOf(scanner).getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    //=================================== one GATT connection ===================================

    /**
     * One connection: stands in front of the app's callback, offers the V3 service, and answers each frame written
     * to the read/write characteristic with a notification, posted to the main looper. Holds what belongs to the
     * connection: whether its first key frame has been checked, a multi-frame setting and a firmware upload.
     */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGatt gatt;
        private final ShadowBluetoothGatt shadow;
        private final BluetoothGattCallback app;
        private final BluetoothGattCharacteristic notice;
        private volatile boolean live = false;
        private volatile boolean notifying = false;
        private boolean keyChecked = false;
        private int partCode = -1;
        private int partNext = 0;
        private final ByteArrayOutputStream parts = new ByteArrayOutputStream();
        private ByteBuffer fwHead = null;
        private ByteArrayOutputStream fwImage = null;
        private Long fwCrc = null;

        Link(BluetoothGatt gatt) {
            this.gatt = gatt;
            shadow = shadowOf(gatt);
            app = shadow.getGattCallback();
            shadow.setGattCallback(this);
            links.add(this);
            BluetoothGattService service = new BluetoothGattService(BrightUuidV3.BRT_IBSERVICE_SERVICE_UUID,
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(new BluetoothGattCharacteristic(BrightUuidV3.BRT_CHARACTERISTIC_READ_WRTITE_UUID,
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            notice = new BluetoothGattCharacteristic(BrightUuidV3.BRT_CHARACTERISTIC_READ_NOTICE_UUID,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            notice.addDescriptor(new BluetoothGattDescriptor(CCC,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(notice);
            shadow.addDiscoverableService(service);
            shadow.allowCharacteristicNotification(notice);
            // connectGatt reports nothing by itself; the shadow's notifyConnection calls back STATE_CONNECTED.
            handler.post(() -> {
                if (!shadow.isClosed()) {
                    shadow.notifyConnection(mac);
                }
            });
        }

        private boolean alive() {
            return live && !shadow.isClosed();
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                if (!live) {
                    return;
                }
                live = false;
            } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                live = true;
            }
            handler.post(() -> app.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            handler.post(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (descriptor.getUuid().equals(CCC) && descriptor.getCharacteristic() == notice) {
                notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            handler.post(() -> app.onDescriptorWrite(g, descriptor, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] frame = c.getValue() == null ? new byte[0] : c.getValue().clone();
            handler.post(() -> {
                if (!alive()) {
                    return;
                }
                app.onCharacteristicWrite(g, c, status);
                byte[] reply;
                synchronized (BeaconDevice.this) {
                    reply = answer(frame);
                }
                if (reply != null && notifying && alive()) {
                    notice.setValue(reply);
                    app.onCharacteristicChanged(g, notice);
                }
            });
        }

        /** The device drops the connection, as on a wrong key. */
        private void drop() {
            live = false;
            handler.post(() -> app.onConnectionStateChange(gatt, PEER_TERMINATED, BluetoothProfile.STATE_DISCONNECTED));
        }

        //=============================== the V3 protocol ===============================

        /** The reply to a frame, null for none (a bad frame, an unknown code, a failed check). */
        private byte[] answer(byte[] f) {
            if (f.length < 2 || f.length > MAX_FRAME || (f[1] & 0xFF) != f.length) {
                return null;
            }
            int code = f[0] & 0xFF;
            byte[] p = Arrays.copyOfRange(f, 2, f.length);
            if (code == KEY) {
                return key(p);
            } else if (code >= FW_SEGMENT) {
                return firmware(code, p);
            } else if (code >= WIFI_CONNECT && code <= PACKETS) {
                return supports(code) ? part(code, p) : null;
            } else if (code > SET) {
                return supports(code - SET) && set(code - SET, p) ? frame(code) : null;
            }
            return supports(code) && p.length == (code == WIFI || code == HOTSPOT ? 1 : 0) ? query(code, p) : null;
        }

        private boolean supports(int code) {
            int features = num("features");
            if (code >= UUID2 && code <= IDS3) {
                return (features & FEATURE_IBEACONS) != 0;
            }
            if (code >= NET_TYPE && code <= HOTSPOT || code >= WIFI_CONNECT && code <= WIFI_IP) {
                return (features & FEATURE_WIFI) != 0;
            }
            return true;
        }

        private byte[] query(int code, byte[] p) {
            switch (code) {
                case TYPE:
                    return frame(code, shorts(num("hardwareType"), num("firmwareNum")));
                case NAME:
                    byte[] name = utf8(text("name"), 16);
                    return frame(code, Arrays.copyOf(name, name.length + 2));
                case MODE:
                    return frame(code, shorts(num("mode")));
                case UUID1:
                case UUID2:
                case UUID3:
                    return frame(code, uuidBytes(text(code == UUID1 ? "uuid" : code == UUID2 ? "uuid2" : "uuid3")));
                case IDS1:
                    return frame(code, shorts(num("major"), num("minor")));
                case IDS2:
                    return frame(code, shorts(num("major2"), num("minor2")));
                case IDS3:
                    return frame(code, shorts(num("major3"), num("minor3")));
                case BATTERY:
                    return frame(code, (byte) num("temperature"), (byte) num("battery"));
                case TX:
                    return frame(code, (byte) num("txPower"));
                case MPOWER:
                    return frame(code, Arrays.copyOf(new byte[]{(byte) num("measuredPower")}, 18));
                case INTERVALS:
                    return frame(code, Arrays.copyOf(shorts(num("batteryInterval"), num("temperatureInterval")), 18));
                case URL:
                    byte[] url = EddyStone.encode(text("eddystoneUrl"));
                    return frame(code, url == null ? new byte[0] : url);
                case USER:
                    return frame(code, unhex(text("userData")));
                case STATUS:
                    return frame(code, shorts(num("features")));
                case ADV:
                    return frame(code, Arrays.copyOf(shorts(num("advInterval"), num("aswInterval")), 18));
                case NET_TYPE:
                    return page(code, new byte[]{(byte) num("netType")}, 0);
                case NET_RESTART:
                    return page(code, new byte[]{(byte) num("netRestart")}, 0);
                case WIFI:
                    return page(code, texts(new byte[4], text("wifiSsid")), p[0] & 0xFF);
                case HOTSPOT:
                    return page(code, texts(new byte[]{(byte) num("apEnable"), (byte) num("apChannel"),
                            (byte) num("apSecMode"), (byte) num("apEncrypType")}, text("apSsid")), p[0] & 0xFF);
                default:
                    return null;
            }
        }

        /** Applies a one-frame setting; false (no answer) for an unknown code or a payload of the wrong size. */
        private boolean set(int code, byte[] p) {
            ByteBuffer b = ByteBuffer.wrap(p);
            switch (code) {
                case NAME:
                    return p.length <= 16 && put("name", new String(p, StandardCharsets.UTF_8))
                            && named(text("name"));
                case MODE:
                    return p.length == 2 && put("mode", b.getShort() & 0xFFFF);
                case UUID1:
                case UUID2:
                case UUID3:
                    return p.length == 16 && put(code == UUID1 ? "uuid" : code == UUID2 ? "uuid2" : "uuid3",
                            new UUID(b.getLong(), b.getLong()).toString());
                case IDS1:
                case IDS2:
                case IDS3:
                    String n = code == IDS1 ? "" : code == IDS2 ? "2" : "3";
                    return p.length == 4 && put("major" + n, b.getShort() & 0xFFFF)
                            && put("minor" + n, b.getShort() & 0xFFFF);
                case TX:
                    return p.length == 1 && put("txPower", Math.max(0, Math.min(7, (int) p[0])));
                case MPOWER:
                    return p.length == 1 && put("measuredPower", (int) p[0]);
                case INTERVALS:
                    return p.length == 4 && keep("batteryInterval", b.getShort())
                            && keep("temperatureInterval", b.getShort());
                case ADV:
                    return p.length == 4 && keep("advInterval", b.getShort()) && keep("aswInterval", b.getShort());
                case URL:
                    return put("eddystoneUrl", EddyStone.urlV2(p));
                case USER:
                    return p.length == 4 && put("userData", hex(p));
                case NET_TYPE:
                    return p.length == 1 && put("netType", p[0] & 0xFF);
                case NET_RESTART:
                    return p.length == 1 && put("netRestart", p[0] & 0xFF);
                default:
                    return false;
            }
        }

        /** A 16-bit interval; 0xFFFF keeps the current one. */
        private boolean keep(String key, short value) {
            return (value & 0xFFFF) == 0xFFFF || put(key, value & 0xFFFF);
        }

        /** The first key frame of a connection is checked (a mismatch drops it), a later one sets the key. */
        private byte[] key(byte[] p) {
            if (p.length != 16) {
                return null;
            }
            if (!keyChecked) {
                keyChecked = true;
                if (!Arrays.equals(p, unhex(text("key")))) {
                    drop();
                    return null;
                }
            } else {
                put("key", hex(p));
            }
            return frame(KEY);
        }

        /** [code, len, index, count, part...], each acknowledged; applied after the last. */
        private byte[] part(int code, byte[] p) {
            if (p.length < 2) {
                return null;
            }
            int index = p[0] & 0xFF, count = p[1] & 0xFF;
            if (index == 0) {
                partCode = code;
                parts.reset();
            } else if (code != partCode || index != partNext) {
                return null;
            }
            if (index >= count) {
                return null;
            }
            parts.write(p, 2, p.length - 2);
            partNext = index + 1;
            if (index == count - 1) {
                partCode = -1;
                if (!applyParts(code, parts.toByteArray())) {
                    return null;
                }
            }
            return frame(code);
        }

        private boolean applyParts(int code, byte[] content) {
            switch (code) {
                case WIFI_CONNECT: {
                    List<String> t = strings(content, 0);
                    return t.size() == 2 && put("wifiSsid", t.get(0)) && put("wifiPassword", t.get(1));
                }
                case AP_CONFIG: {
                    List<String> t = strings(content, 4);
                    return t.size() == 2 && put("apEnable", content[0] & 0xFF) && put("apChannel", content[1] & 0xFF)
                            && put("apSecMode", content[2] & 0xFF) && put("apEncrypType", content[3] & 0xFF)
                            && put("apSsid", t.get(0)) && put("apPassword", t.get(1));
                }
                case WIFI_IP:
                    return put("wifiIp", new String(content, StandardCharsets.UTF_8));
                case PACKETS: {
                    List<String> t = strings(content, 1);
                    return t.size() == 1 && put("packets", t.get(0));
                }
                default:
                    return false;
            }
        }

        /**
         * Head (0x40, 8 bytes: length, hardware type, firmware number) starts an upload; blocks (0x41) follow; tail
         * (0x40, 4 bytes: CRC32); done (0x42) checks length and CRC and takes the firmware number, else no answer.
         */
        private byte[] firmware(int code, byte[] p) {
            if (code == FW_SEGMENT && p.length == 8) {
                fwHead = ByteBuffer.wrap(p);
                fwImage = new ByteArrayOutputStream();
                fwCrc = null;
                return frame(code);
            } else if (code == FW_SEGMENT && p.length == 4 && fwImage != null) {
                fwCrc = ByteBuffer.wrap(p).getInt() & 0xFFFFFFFFL;
                return frame(code);
            } else if (code == FW_DATA && fwImage != null && fwCrc == null && p.length > 0) {
                fwImage.write(p, 0, p.length);
                return frame(code);
            } else if (code == FW_DONE && p.length == 0 && fwCrc != null) {
                byte[] image = fwImage.toByteArray();
                CRC32 crc = new CRC32();
                crc.update(image);
                boolean good = image.length == fwHead.getInt(0) && crc.getValue() == fwCrc;
                fwImage = null;
                fwCrc = null;
                if (good) {
                    put("firmwareNum", fwHead.getShort(6) & 0xFFFF);
                    return frame(code, shorts(num("firmwareNum")));
                }
            }
            return null;
        }
    }

    //=================================== helpers ===================================

    /** A paged reply [code, len, page, pageCount, data...] of a content cut in 16-byte pages. */
    private static byte[] page(int code, byte[] content, int page) {
        int size = MAX_FRAME - 4;
        int count = Math.max(1, (content.length + size - 1) / size);
        if (page >= count) {
            return null;
        }
        byte[] data = Arrays.copyOfRange(content, page * size, Math.min(content.length, (page + 1) * size));
        byte[] payload = new byte[data.length + 2];
        payload[0] = (byte) page;
        payload[1] = (byte) count;
        System.arraycopy(data, 0, payload, 2, data.length);
        return frame(code, payload);
    }

    private static byte[] frame(int code, byte... payload) {
        int length = Math.min(payload.length, MAX_FRAME - 2);
        byte[] frame = new byte[length + 2];
        frame[0] = (byte) code;
        frame[1] = (byte) frame.length;
        System.arraycopy(payload, 0, frame, 2, length);
        return frame;
    }

    private static byte[] shorts(int... values) {
        ByteBuffer b = ByteBuffer.allocate(values.length * 2);
        for (int value : values) {
            b.putShort((short) value);
        }
        return b.array();
    }

    /** head, then the text and a zero byte. */
    private static byte[] texts(byte[] head, String text) {
        byte[] t = text.getBytes(StandardCharsets.UTF_8);
        byte[] out = Arrays.copyOf(head, head.length + t.length + 1);
        System.arraycopy(t, 0, out, head.length, t.length);
        return out;
    }

    /** The zero-ended texts in content from offset on; trailing bytes without a zero are not a text. */
    private static List<String> strings(byte[] content, int from) {
        List<String> list = new ArrayList<>();
        for (int i = from, start = from; i < content.length; i++) {
            if (content[i] == 0) {
                list.add(new String(content, start, i - start, StandardCharsets.UTF_8));
                start = i + 1;
            }
        }
        return list;
    }

    private static byte[] utf8(String text, int max) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        return Arrays.copyOf(bytes, Math.min(max, bytes.length));
    }

    private static byte[] uuidBytes(String uuid) {
        UUID u = UUID.fromString(uuid);
        return ByteBuffer.allocate(16).putLong(u.getMostSignificantBits()).putLong(u.getLeastSignificantBits()).array();
    }

    private static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            s.append(String.format("%02x", b & 0xFF));
        }
        return s.toString();
    }

    private static byte[] unhex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private boolean named(String name) {
        shadowOf(device).setName(name);
        return true;
    }

    private String text(String key) {
        return state.optString(key);
    }

    private int num(String key) {
        return state.optInt(key);
    }

    /** Sets a state value; true, so that settings can chain it. */
    private boolean put(String key, Object value) {
        try {
            state.put(key, value);
            return true;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
