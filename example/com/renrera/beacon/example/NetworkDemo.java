/*
 * Connects to one Wi-Fi beacon and runs a fixed sequence: two reads, the second with extended
 * reads on, then a write built from the script and a last read. It prints the beacon's network
 * fields before and after, and the device's own stored state. The listener only appends short
 * strings to a shared event list. Each step then waits on the host's clock until a new event
 * arrives and fails unless that first new event is the expected one. So every request is issued
 * only after the previous one has answered.
 */
package com.renrera.beacon.example;

import com.renrera.beacon.stubs.BeaconDevice;
import com.zalvania.sdk.BRTThrowable;
import com.zalvania.sdk.ZalvaNia;
import com.zalvania.sdk.ZalvaNiaConfig;
import com.zalvania.sdk.ZalvaNiaConnectionV2;
import com.zalvania.sdk.callback.ZalvaNiaConnectionListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * A Java caller of the SDK on a Wi-Fi beacon (system property "script", e.g. example/network.json): connects with
 * ZalvaNiaConnectionV2, reads the network settings, writes new ones and reads them again, printing before and after.
 * Script: {"device": {BeaconDevice config}, "write": {"wifiSsid", "wifiPassword", "netType", "netRestart",
 * "apSsid", "apPassword", "apEnable"}} (each key of "write" optional).
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkDemo {

    /**
     * Events in arrival order. await remembers the size before a step and compares the entry at
     * that index.
     */
    private final List<String> events = new ArrayList<>();
    /** The demo's own output; System.out is silenced while the SDK runs, since it prints each frame there. */
    private final PrintStream out = System.out;

    /**
     * Only connection state, read, write and error are recorded, and characteristic-level
     * callbacks are ignored.
     */
    private final ZalvaNiaConnectionListener listener = new ZalvaNiaConnectionListener() {
        public void onConnectedState(int newState, int status) {
            // Formatted as "state", newState, status, so await can match exact text such as "state
            // 1 0".
            events.add("state " + newState + " " + status);
        }
        public void onBeaconRead(ZalvaNia beacon) {
            events.add("read");
        }
        public void onBeaconWrite(ZalvaNia beacon, int status) {
            events.add("write");
        }
        public void onCharacteristicRead(String uuid, int status, byte[] value) {
        }
        public void onCharacteristicWrite(String uuid, int status, byte[] value) {
        }
        public void onCharacteristicChanged(String uuid, int status, byte[] value) {
        }
        public void onError(BRTThrowable error) {
            events.add("error " + error.getMessage());
        }
    };

    @Test
    public void run() throws Exception {
        String path = System.getProperty("script");
        if (path == null) {
            throw new IllegalArgumentException("no script: give -Dscript=<file>");
        }
        JSONObject script = new JSONObject(new String(Files.readAllBytes(new File(path).toPath()),
                StandardCharsets.UTF_8));
        // Silenced before the host is built, so the SDK's output during set-up is dropped too. The
        // finally block restores it even when a step fails.
        System.setOut(new PrintStream(OutputStream.nullOutputStream()));
        try (Host host = new Host(new File(new File(path).getAbsoluteFile().getParentFile(), "firmware"))) {
            BeaconDevice device = host.addDevice(script.getJSONObject("device"));
            ZalvaNia beacon = new ZalvaNia();
            beacon.setMacAddress(device.getMac());
            beacon.setDeviceMode(1);
            ZalvaNiaConnectionV2 connection = new ZalvaNiaConnectionV2(host.getApplication(), null, beacon, listener);
            connection.connect();
            await(host, "state 1 0");
            connection.readBeacon(); // learns the feature word (StatusQuery)
            await(host, "read");
            connection.setReadExt(true);
            connection.readBeacon();
            await(host, "read");
            out.println("features: 0x" + Integer.toHexString(beacon.getFeatures()) + " hardwareType: "
                    + beacon.getHardwareType());
            out.println("before: " + values(beacon));

            JSONObject write = script.getJSONObject("write");
            ZalvaNiaConfig config = new ZalvaNiaConfig();
            // Absent string keys stay null. Each int falls back to the config's current value, so
            // a missing key keeps the default.
            config.wifiSsid = write.optString("wifiSsid", null);
            config.wifiPassword = write.optString("wifiPassword", null);
            config.netType = write.optInt("netType", config.netType);
            config.netRestart = write.optInt("netRestart", config.netRestart);
            config.setApSsid(write.optString("apSsid", null));
            config.setApPassword(write.optString("apPassword", null));
            config.setApEnable(write.optInt("apEnable", config.getApEnable()));
            connection.writeBeacon(config);
            await(host, "write");
            connection.readBeacon();
            await(host, "read");
            out.println("after: " + values(beacon));
            // The device's own stored state shows what actually reached it, apart from what the
            // SDK read back into the beacon.
            JSONObject state = device.getState();
            out.println("device: wifiSsid=" + state.getString("wifiSsid") + " wifiPassword="
                    + state.getString("wifiPassword") + " netType=" + state.getInt("netType"));
            connection.disconnect();
        } finally {
            // Restores the saved stream even if the host could not be built or a step threw.
            System.setOut(out);
        }
    }

    /** Lets the host run until the listener's next event, which must be the expected one. */
    private void await(Host host, String expected) {
        int from = events.size();
        // Waits up to 60000 ms of host time. It fails when no event came, or when the first new
        // event is another one, and the message lists every event that arrived.
        if (!host.waitFor(60000, () -> events.size() > from) || !events.get(from).equals(expected)) {
            throw new IllegalStateException("expected " + expected + ", got " + events.subList(from, events.size()));
        }
    }

    /**
     * Reads the public fields directly, so it shows whatever the last completed read left in them.
     */
    private static String values(ZalvaNia b) {
        return "netType=" + b.netType + " netRestart=" + b.netRestart + " wifiSsid=" + b.wifiSsid + " apSsid="
                + b.apSsid + " apEnable=" + b.apEnable + " apChannel=" + b.apChannel + " apSecMode=" + b.apSecMode
                + " apEncrypType=" + b.apEncrypType;
    }
}
