/*
 * Tests the connection jobs by calling BrightBeaconSDK_V2 methods through Host.call with JSON
 * arguments. Each callback's arguments are collected into a Reply record. setUp builds a fresh
 * Host with two devices, and only the first of them is switched on. The tests cover the read after
 * connecting, rejected MACs, the connect timeout, writing and reading back settings, a disconnect
 * during a write, the two resets, and raw hex commands. The reply helper expects exactly one final
 * reply, so a call that streams replies has to be driven with host.call directly.
 */
package com.renrera.beacon.sdk.apicloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renrera.beacon.example.Host;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Connecting to a beacon: each job through BrightBeaconSDK_V2 as the host calls it, against a device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ConnectJobsTest {

    private static final String MAC = "C4:BE:84:00:05:20";
    /**
     * The key the device state must report after resetBeaconAppKey.
     */
    private static final String ZERO_KEY = "00000000000000000000000000000000";

    /**
     * The four callback arguments: success, the result object, the error object, and whether this
     * reply ends the call.
     */
    private record Reply(boolean success, JSONObject result, JSONObject error, boolean last) {
    }

    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host(new File("example/firmware"));
        // hardwareType 1312 is 0x520, which connectReadsTheDevice expects back as the version
        // "520".
        host.addDevice(new JSONObject("{mac:'" + MAC + "',name:'Gate',uuid:'fda50693-a4e2-4fb1-afcf-c6eb07647825',"
                + "major:1001,minor:2002,measuredPower:-61,txPower:3,battery:87,temperature:23,batteryInterval:60,"
                + "temperatureInterval:30,mode:1,eddystoneUrl:'https://example.com/gate',hardwareType:1312,"
                + "firmwareNum:4}")).setOn(true);
        // This device has only a mac and a key, and setUp does not switch it on.
        host.addDevice(new JSONObject("{mac:'C4:BE:84:00:00:0A',key:'0123456789abcdef0123456789abcdef'}"));
    }

    @After
    public void tearDown() {
        // Runs after every test so each test starts from a new Host.
        host.close();
    }

    /**
     * Waits up to 10 s for the first reply. The result of the wait is ignored because the size
     * assertion reports a timeout anyway.
     */
    private Reply reply(String method, String args) throws JSONException {
        List<Reply> replies = new ArrayList<>();
        host.call(method, new JSONObject(args), (s, r, e, last) -> replies.add(new Reply(s, r, e, last)));
        host.waitFor(10000, () -> !replies.isEmpty());
        assertEquals(method + " replies once", 1, replies.size());
        assertTrue(replies.get(0).last());
        return replies.get(0);
    }

    private static void assertError(String error, Reply reply) {
        assertFalse(reply.success());
        assertEquals(error, reply.error().optString("error"));
    }

    /**
     * Asserts that the connect succeeded and returns the "beacon" object read from the device.
     */
    private JSONObject connect() throws JSONException {
        Reply reply = reply("connectBeacon", "{mac:'" + MAC + "'}");
        assertTrue(reply.success());
        assertTrue(reply.result().getBoolean("status"));
        return reply.result().getJSONObject("beacon");
    }

    private boolean connected() throws JSONException {
        return reply("isBeaconConnected", "{}").result().getBoolean("status");
    }

    @Test
    public void connectReadsTheDevice() throws Exception {
        JSONObject b = connect();
        assertEquals("Gate", b.getString("name"));
        // The UUID comes back without dashes and in lower case, while setUp gave it with dashes.
        assertEquals("fda50693a4e24fb1afcfc6eb07647825", b.getString("uuid"));
        assertEquals(1001, b.getInt("major"));
        assertEquals(2002, b.getInt("minor"));
        assertEquals(-61, b.getInt("mPower"));
        // txPower is reported as a string, not a number.
        assertEquals("3", b.getString("txPower"));
        assertEquals(87, b.getInt("battery"));
        assertEquals(23, b.getInt("temperature"));
        // pMode is read back from the device's mode value of 1.
        assertEquals(1, b.getInt("pMode"));
        assertEquals("520", b.getString("version"));
        assertEquals(4, b.getInt("firmware"));
        assertEquals(MAC, b.getString("mac"));
        assertEquals(60, b.getInt("batteryInterval"));
        assertEquals(30, b.getInt("temperatureInterval"));
        assertEquals("https://example.com/gate", b.getString("eddystoneUrl"));
        assertTrue(connected());
        // A second connect while one is already open is refused. The connection stays open until
        // disconnectBeacon, which the next two lines check.
        assertError("已经建立连接,请断开后重试!", reply("connectBeacon", "{mac:'" + MAC + "'}"));
        assertTrue(reply("disconnectBeacon", "{}").success());
        assertFalse(connected());
    }

    @Test
    public void connectRejectsBadMacs() throws Exception {
        // An empty mac and a malformed mac get different error texts.
        assertError("mac不能为空", reply("connectBeacon", "{mac:''}"));
        assertError("无法连接设备,请确认mac是否有效!", reply("connectBeacon", "{mac:'not-a-mac'}"));
    }

    @Test
    public void connectFailsWithoutDeviceOrWithWrongKey() throws Exception {
        List<Reply> replies = new ArrayList<>();
        host.call("connectBeacon", new JSONObject("{mac:'C4:BE:84:00:00:99'}"), (s, r, e, l) -> replies.add(
                new Reply(s, r, e, l)));
        // An unknown MAC must produce no reply for 14.5 s and then the disconnect error within one
        // more second, which pins the connect timeout at about 15 s. This test therefore runs for
        // about 15 s.
        host.waitFor(14500);
        assertTrue("no reply before the 15 s timeout", replies.isEmpty());
        assertTrue(host.waitFor(1000, () -> !replies.isEmpty()));
        assertError("连接断开", replies.get(0));

        // The keyed second device fails with the same disconnect error, and no connection is left
        // open afterwards.
        assertError("连接断开", reply("connectBeacon", "{mac:'C4:BE:84:00:00:0A'}"));
        assertFalse(connected());
    }

    @Test
    public void writtenSettingsAreReadBack() throws Exception {
        // Writing before any connect fails with the not-connected error.
        assertError("设备未连接!", reply("writeBeaconValues", "{name:'Nope'}"));
        connect();
        assertTrue(reply("writeBeaconValues", "{name:'Gate2',uuid:'e2c56db5-dffb-48d2-b060-d0f5a71096e0',major:3,"
                + "minor:4,mPower:-70,txPower:6,txInterval:500,pMode:2,batteryInterval:120,temperatureInterval:90,"
                + "lightSleep:1,broadcastMode:1,eddystoneUrl:'https://example.org/g2'}").success());
        JSONObject s = host.device(MAC).getState();
        // txInterval is stored on the device as advInterval.
        assertEquals(500, s.getInt("advInterval"));
        // pMode fills the low bits, lightSleep sets bit 2 and broadcastMode sets bit 3, so 2 | 4 |
        // 8 = 14.
        assertEquals(2 | 1 << 2 | 1 << 3, s.getInt("mode")); // pMode, lightSleep, broadcastMode
        // Reconnecting makes the values below come from a fresh read of the device, not from what
        // was written.
        reply("disconnectBeacon", "{}");
        JSONObject b = connect();
        assertEquals("Gate2", b.getString("name"));
        assertEquals("e2c56db5dffb48d2b060d0f5a71096e0", b.getString("uuid"));
        assertEquals(3, b.getInt("major"));
        assertEquals(4, b.getInt("minor"));
        assertEquals(-70, b.getInt("mPower"));
        assertEquals("6", b.getString("txPower"));
        assertEquals(2, b.getInt("pMode"));
        assertEquals(120, b.getInt("batteryInterval"));
        assertEquals(90, b.getInt("temperatureInterval"));
        assertEquals(1, b.getInt("broadcastMode"));
        assertEquals("https://example.org/g2", b.getString("eddystoneUrl"));
    }

    @Test
    public void writeCutOffByTheDeviceGetsTheDisconnect() throws Exception {
        connect();
        List<Reply> replies = new ArrayList<>();
        host.call("writeBeaconValues", new JSONObject("{name:'Gate3'}"), (s, r, e, l) -> replies.add(
                new Reply(s, r, e, l)));
        // The device is switched off while the write is pending, and the pending call must get the
        // disconnect error within 3 s.
        host.device(MAC).setOn(false);
        assertTrue(host.waitFor(3000, () -> !replies.isEmpty()));
        assertError("连接断开", replies.get(0));
        assertFalse(connected());
    }

    @Test
    public void resetWritesTheDefaults() throws Exception {
        connect();
        assertTrue(reply("resetBeacon", "{}").success());
        JSONObject s = host.device(MAC).getState();
        assertEquals("DefaultTag", s.getString("name"));
        assertEquals("e2c56db5-dffb-48d2-b060-d0f5a71096e0", s.getString("uuid"));
        // 0x8400 is 33792 and 0x0520 is 1312.
        assertEquals(0x8400, s.getInt("major"));
        assertEquals(0x0520, s.getInt("minor"));
        assertEquals(-65, s.getInt("measuredPower"));
        assertEquals(5, s.getInt("txPower"));
        assertEquals(800, s.getInt("advInterval"));
        assertEquals(0, s.getInt("batteryInterval"));
        assertEquals(0, s.getInt("temperatureInterval"));
        // Only the low two bits, which hold pMode, are checked. The other mode bits may keep their
        // values.
        assertEquals(0, s.getInt("mode") & 3);
    }

    @Test
    public void resetKeyWritesTheDefaultKeyAndMode() throws Exception {
        connect();
        // A key frame after the connection's key check sets the device's key.
        String key = "0123456789abcdef0123456789abcdef";
        // The frame's reply is compared as raw hex.
        assertEquals("3a02", reply("sendBeaconValue", "{value:'3a12" + key + "'}").result().getString("data"));
        assertEquals(key, host.device(MAC).getState().getString("key"));
        // resetBeaconAppKey replaces the key set above and clears the pMode bits.
        assertTrue(reply("resetBeaconAppKey", "{}").success());
        JSONObject s = host.device(MAC).getState();
        assertEquals(ZERO_KEY, s.getString("key"));
        assertEquals(0, s.getInt("mode") & 3);
    }

    @Test
    public void customCommandAnswersInHex() throws Exception {
        connect();
        // The command is sent as hex and the device's answer comes back as lower-case hex in
        // "data".
        Reply reply = reply("sendBeaconValue", "{value:'0a02'}");
        assertTrue(reply.result().getBoolean("status"));
        assertEquals("0a041757", reply.result().getString("data"));
        // A value that is not hex is rejected with this error text.
        assertError("参数value不能为空", reply("sendBeaconValue", "{value:'battery'}"));
    }
}
