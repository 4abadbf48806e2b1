/*
 * Runs a full connect, read, write and read-back cycle against a simulated Wi-Fi beacon. It adds a
 * device with network and hotspot settings to a Host, connects through ZalvaNiaConnectionV2, and
 * reads the beacon twice, the second time with extended reading on. It then writes a new SSID,
 * password and net type and checks them in the device's own state. Finally it clears two fields
 * and reads again. The listener records each callback as text in events, and await blocks on that
 * log, so each call must be awaited before the next one.
 */
package com.zalvania.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renrera.beacon.example.Host;
import com.renrera.beacon.stubs.BeaconDevice;
import com.zalvania.sdk.callback.ZalvaNiaConnectionListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** A Wi-Fi beacon's network settings, read and written through ZalvaNiaConnectionV2, against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetworkSettingsTest {

    /**
     * Ordered log of listener callbacks, such as "state 1 0" or "write 3". await indexes into it,
     * so entries are only ever appended.
     */
    private final List<String> events = new ArrayList<>();

    private final ZalvaNiaConnectionListener listener = new ZalvaNiaConnectionListener() {
        public void onConnectedState(int newState, int status) {
            events.add("state " + newState + " " + status);
        }
        public void onBeaconRead(ZalvaNia beacon) {
            events.add("read");
        }
        public void onBeaconWrite(ZalvaNia beacon, int status) {
            events.add("write " + status);
        }
        // Characteristic callbacks record nothing, so they never take the slot that await
        // compares.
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

    /**
     * Notes the log size, waits up to 20000 for any new entry, then requires that the first new
     * entry is exactly the expected event. If another callback (an error, say) comes first, the
     * test fails with the whole log in the message.
     */
    private void await(Host host, String event) {
        int from = events.size();
        assertTrue("no " + event + " in " + events, host.waitFor(20000, () -> events.size() > from));
        assertEquals(event, events.get(from));
    }

    @Test
    public void networkSettingsAreReadAndWritten() throws Exception {
        try (Host host = new Host(new File("example/firmware"))) {
            // features 1024 is BeaconDevice's Wi-Fi bit 0x400; without it the device leaves the
            // network queries unanswered.
            BeaconDevice device = host.addDevice(new JSONObject("{mac:'C4:BE:84:00:05:20',hardwareType:1312,"
                    + "features:1024,netType:1,netRestart:1,wifiSsid:'office',wifiPassword:'office-pass',"
                    + "apEnable:1,apChannel:6,apSecMode:3,apEncrypType:3,apSsid:'beacon-ap'}"));
            ZalvaNia beacon = new ZalvaNia();
            beacon.setMacAddress(device.getMac());
            beacon.setDeviceMode(1);
            ZalvaNiaConnectionV2 connection = new ZalvaNiaConnectionV2(host.getApplication(), null, beacon, listener);
            connection.connect();
            await(host, "state 1 0");
            connection.readBeacon();
            await(host, "read");
            // Extended reading is switched on for the second read; only its result is asserted.
            connection.setReadExt(true);
            connection.readBeacon();
            await(host, "read");
            // Order as in values(): netType, netRestart, wifiSsid, apSsid, apEnable, apChannel,
            // apSecMode, apEncrypType, taken from the config above.
            assertEquals("1 1 office beacon-ap 1 6 3 3", values(beacon));

            ZalvaNiaConfig config = new ZalvaNiaConfig();
            config.wifiSsid = "home";
            config.wifiPassword = "home-secret";
            config.netType = 2;
            connection.writeBeacon(config);
            await(host, "write 3");
            // Checks the device's stored state rather than the beacon object, so it shows the
            // written frames reached the device.
            JSONObject state = device.getState();
            assertEquals("home", state.getString("wifiSsid"));
            assertEquals("home-secret", state.getString("wifiPassword"));
            assertEquals(2, state.getInt("netType"));

            // Clears two fields so the next read must refill them from the device, and stale
            // values cannot pass.
            beacon.wifiSsid = null;
            beacon.netType = 0;
            connection.readBeacon();
            await(host, "read");
            // netType and wifiSsid now carry the written values; the hotspot values are unchanged
            // because the config set none of them.
            assertEquals("2 1 home beacon-ap 1 6 3 3", values(beacon));
            connection.disconnect();
        }
    }

    /**
     * String concatenation prints a null field as "null".
     */
    private static String values(ZalvaNia b) {
        return b.netType + " " + b.netRestart + " " + b.wifiSsid + " " + b.apSsid + " " + b.apEnable + " "
                + b.apChannel + " " + b.apSecMode + " " + b.apEncrypType;
    }
}
