/*
 * Tests the beacon jobs that need no connection by calling BrightBeaconSDK_V2 methods through
 * Host.call: ranging, monitoring, advertising, local notifications and AppKey registration. setUp
 * adds two devices, Door under UUID_A and Shelf under UUID_B, both switched off, and each test
 * switches on what it needs. call returns a list that keeps filling as replies arrive, for jobs
 * that stream. reply waits for one final reply.
 */
package com.renrera.beacon.sdk.apicloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.bluetooth.BluetoothAdapter;

import com.renrera.beacon.example.Host;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** The module's jobs, each through BrightBeaconSDK_V2 as the host calls it, against the device and server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    private static final String UUID_A = "fda50693-a4e2-4fb1-afcf-c6eb07647825";
    private static final String UUID_B = "e2c56db5-dffb-48d2-b060-d0f5a71096e0";
    private static final String MAC_A = "C4:BE:84:00:00:01";

    private record Reply(boolean success, JSONObject result, JSONObject error, boolean last) {
    }

    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host(new File("example/firmware"));
        host.addDevice(new JSONObject("{mac:'" + MAC_A + "',name:'Door',uuid:'" + UUID_A
                + "',major:10,minor:7,measuredPower:-59,rssi:-65}"));
        host.addDevice(new JSONObject("{mac:'C4:BE:84:00:00:02',name:'Shelf',uuid:'" + UUID_B
                + "',major:20,minor:1,measuredPower:-59,rssi:-70}"));
    }

    @After
    public void tearDown() {
        host.close();
    }

    private List<Reply> call(String method, String args) throws JSONException {
        List<Reply> replies = new ArrayList<>();
        host.call(method, new JSONObject(args), (s, r, e, last) -> replies.add(new Reply(s, r, e, last)));
        return replies;
    }

    /** The one reply of a call that replies once. */
    private Reply reply(String method, String args) throws JSONException {
        List<Reply> replies = call(method, args);
        // The result of the wait is ignored because the size assertion reports a timeout anyway.
        host.waitFor(10000, () -> !replies.isEmpty());
        assertEquals(method + " replies once", 1, replies.size());
        assertTrue(replies.get(0).last());
        return replies.get(0);
    }

    private static void assertError(String error, Reply reply) {
        assertFalse(reply.success());
        assertEquals(error, reply.error().optString("error"));
    }

    @Test
    public void rangingListsTheRequestedUuid() throws Exception {
        host.device(MAC_A).setOn(true);
        host.device("C4:BE:84:00:00:02").setOn(true);
        // The UUID is passed in upper case but comes back in lower case, so matching ignores case.
        List<Reply> updates = call("startRanging", "{uuids:['" + UUID_A.toUpperCase() + "']}");
        // Uses the latest of at least two updates, so the list has had time to fill.
        assertTrue(host.waitFor(3000, () -> updates.size() >= 2));
        Reply update = updates.get(updates.size() - 1);
        assertTrue(update.success());
        // Ranging updates are never marked last, because the call stays open until stopRanging.
        assertFalse(update.last());
        JSONArray list = update.result().getJSONArray("list");
        // Shelf is on but under UUID_B, so it is left out.
        assertEquals(1, list.length());
        JSONObject beacon = list.getJSONObject(0);
        assertEquals(UUID_A, beacon.getString("uuid"));
        assertEquals(10, beacon.getInt("major"));
        assertEquals(7, beacon.getInt("minor"));
        assertEquals(-65, beacon.getInt("rssi"));
        assertEquals(-59, beacon.getInt("mPower"));
        assertEquals(MAC_A, beacon.getString("mac"));
        assertEquals("Door", beacon.getString("name"));
        // Only bounds are checked: more than 1 and less than 5.
        assertTrue(beacon.getDouble("accuracy") > 1 && beacon.getDouble("accuracy") < 5);

        JSONArray all = reply("getBeacon", "{}").result().getJSONArray("list");
        // getBeacon lists both devices in range, not only the ranged UUID.
        assertEquals(2, all.length());
        assertTrue(reply("stopRanging", "{}").success());
        int count = updates.size();
        // Waits 2 s after stopping to prove that no further updates arrive.
        host.waitFor(2000);
        assertEquals("no updates after stopRanging", count, updates.size());
    }

    @Test
    public void rangingNeedsBluetooth() throws Exception {
        // With Bluetooth off, startRanging fails at once with a single final reply.
        host.setBluetooth(false);
        assertError("此功能需要开启蓝牙", reply("startRanging", "{uuids:['" + UUID_A + "']}"));
    }

    @Test
    public void monitoringReportsEnterAndExit() throws Exception {
        List<Reply> events = call("startMonitoring", "{uuid:'" + UUID_A + "',major:10,minor:7,identifier:'door'}");
        // While Door is off, no event may arrive within 1 s.
        host.waitFor(1000);
        assertEquals(0, events.size());
        host.device(MAC_A).setOn(true);
        assertTrue("enter", host.waitFor(10000, () -> !events.isEmpty()));
        host.device(MAC_A).setOn(false);
        // The exit can take up to 30 s after the device is switched off.
        assertTrue("exit", host.waitFor(30000, () -> events.size() >= 2));
        for (int i = 0; i < 2; i++) {
            JSONObject event = events.get(i).result();
            assertTrue(events.get(i).success());
            assertFalse(events.get(i).last());
            // The first event has state 1 (enter) and the second has state 2 (exit).
            assertEquals(i + 1, event.getInt("state"));
            assertEquals("door", event.getString("identifier"));
            assertEquals(UUID_A, event.getString("uuid"));
            assertEquals(10, event.getInt("major"));
            assertEquals(7, event.getInt("minor"));
        }

        JSONArray regions = reply("monitorRegions", "{}").result().getJSONArray("regions");
        assertEquals(1, regions.length());
        assertEquals("door", regions.getJSONObject(0).getString("identifier"));
        assertEquals(UUID_A, regions.getJSONObject(0).getString("uuid"));
        assertTrue(reply("isMonitorRegion", "{identifier:'door'}").success());
        // A region that was never monitored fails the check.
        assertFalse(reply("isMonitorRegion", "{uuid:'" + UUID_B + "',major:20,minor:1}").success());
        // Stopping takes the same uuid, major, minor and identifier the region was started with.
        assertTrue(reply("stopMonitoring", "{uuid:'" + UUID_A + "',major:10,minor:7,identifier:'door'}").success());
        assertFalse(reply("isMonitorRegion", "{identifier:'door'}").success());
    }

    @Test
    public void monitoringRejectsBadRegions() throws Exception {
        // Three rejections, checked in turn: no uuid, a malformed uuid, and a major above 65535.
        assertError("未设置监听区域uuid!", reply("startMonitoring", "{major:10,minor:7}"));
        assertError("UUID无效!", reply("startMonitoring", "{uuid:'not-a-uuid',major:10}"));
        assertError("major值不能超过65535!", reply("startMonitoring", "{uuid:'" + UUID_A + "',major:70000}"));
    }

    @Test
    public void advertisingSendsTheIBeaconFrame() throws Exception {
        assertTrue(reply("startAdvertising", "{uuid:'" + UUID_A + "',major:1,minor:2}").success());
        // Reads the manufacturer data that was last advertised under id 0x004C.
        byte[] frame = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser())
                .getLastAdvertisingData().getManufacturerSpecificData().get(0x004C);
        UUID uuid = UUID.fromString(UUID_A);
        // 2 bytes (0x02, 0x15), then the 16 UUID bytes in big-endian order, then major and minor
        // as 2 bytes each, 22 bytes in total.
        byte[] expected = ByteBuffer.allocate(22).put((byte) 0x02).put((byte) 0x15)
                .putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits())
                .putShort((short) 1).putShort((short) 2).array();
        // The frame has one more byte after the 22 compared, and that byte is not checked.
        assertEquals(23, frame.length);
        assertArrayEquals(expected, Arrays.copyOf(frame, 22));
        assertTrue(reply("stopAdvertising", "{}").success());

        assertError("UUID无效!", reply("startAdvertising", "{uuid:'not-a-uuid',major:1,minor:2}"));
    }

    @Test
    public void notificationIsPosted() throws Exception {
        assertTrue(reply("sendLocalNotification", "{action:'Welcome',msg:'At the door',userInfo:'{}'}").success());
        List<Notification> posted = host.notifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        // The title comes from action and the text from msg.
        assertEquals("Welcome", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("At the door", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The drawable beacon_gray must exist in the app's resources and be the notification's
        // small icon.
        int icon = host.getApplication().getResources().getIdentifier("beacon_gray", "drawable",
                host.getApplication().getPackageName());
        assertNotEquals(0, icon);
        assertEquals(icon, n.getSmallIcon().getResId());
    }

    @Test
    public void appKeyLocalChecks() throws Exception {
        // Three keys that fail before any server is asked, each with its own error text. The last
        // one contains letters outside 0-f.
        assertError("AppKey注册失败!", reply("registerAppKey", "{key:'1234'}"));
        assertError("无效的AppKey!", reply("registerAppKey", "{key:'00000000000000000000000000000000'}"));
        assertError("AppKey包含无效的16进制字符!", reply("registerAppKey", "{key:'0123456789abcdefghijklmnopqrstuv'}"));
    }

    @Test
    public void appKeyRefusedByServer() throws Exception {
        // A well-formed key goes on to the server check, and its refusal arrives as an error.
        Reply reply = reply("registerAppKey", "{key:'0123456789abcdef0123456789abcdef'}");
        assertError("app key not accepted offline", reply);
        // Even a refused call has a result object, with status false.
        assertFalse(reply.result().getBoolean("status"));
    }
}
