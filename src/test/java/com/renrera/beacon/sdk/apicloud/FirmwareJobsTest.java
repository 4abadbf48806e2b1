/*
 * Tests the firmware jobs: checkBeaconFirmwareUpdate and then updateBeaconFirmwareWithProgress,
 * through Host.call. Each test builds its own Host on a firmware folder, so the host is created in
 * the test, not in a setup method. A device with hardwareType 1312 (0x0520) and a given
 * firmwareNum is connected, and the available update is decided by the files in that folder. The
 * tests check the streamed progress, the single final reply when nothing is newer, the order the
 * jobs require, and a download failure.
 */
package com.renrera.beacon.sdk.apicloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renrera.beacon.example.Host;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Firmware: check and update through BrightBeaconSDK_V2, against the device and vendor server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareJobsTest {

    private static final String MAC = "C4:BE:84:00:05:20";

    private record Reply(boolean success, JSONObject result, JSONObject error, boolean last) {
    }

    /**
     * A new folder for each test, removed afterwards, so deleting a file in it does not touch
     * example/firmware.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Stays null in any test that fails before a Host is built, which is why tearDown checks for
     * it.
     */
    private Host host;

    /** A host on the firmware folder, with the device (hardware type 0x0520, firmware firmwareNum) connected. */
    private void connect(File folder, int firmwareNum) throws Exception {
        host = new Host(folder);
        host.addDevice(new JSONObject("{mac:'" + MAC + "',hardwareType:1312,firmwareNum:" + firmwareNum + "}"));
        // Checks that the firmware number read on connect equals the one the device was given.
        assertEquals(firmwareNum, connect());
    }

    /** Connects and returns the firmware number read. */
    private int connect() throws JSONException {
        Reply reply = reply("connectBeacon", "{mac:'" + MAC + "'}");
        assertTrue(reply.success());
        return reply.result().getJSONObject("beacon").getInt("firmware");
    }

    @After
    public void tearDown() {
        if (host != null) {
            host.close();
        }
    }

    /**
     * Returns the list at once, and it keeps filling as replies arrive. This is needed for update
     * calls that send many replies.
     */
    private List<Reply> call(String method) throws JSONException {
        List<Reply> replies = new ArrayList<>();
        host.call(method, new JSONObject(), (s, r, e, last) -> replies.add(new Reply(s, r, e, last)));
        return replies;
    }

    private Reply reply(String method, String args) throws JSONException {
        List<Reply> replies = new ArrayList<>();
        host.call(method, new JSONObject(args), (s, r, e, last) -> replies.add(new Reply(s, r, e, last)));
        host.waitFor(10000, () -> !replies.isEmpty());
        assertEquals(method + " replies once", 1, replies.size());
        assertTrue(replies.get(0).last());
        return replies.get(0);
    }

    /**
     * Returns the check's "update" flag after asserting that the call succeeded.
     */
    private boolean check() throws JSONException {
        Reply reply = reply("checkBeaconFirmwareUpdate", "{}");
        assertTrue(reply.success());
        assertTrue(reply.result().getBoolean("status"));
        return reply.result().getBoolean("update");
    }

    @Test
    public void updateUploadsTheNewerFirmware() throws Exception {
        connect(new File("example/firmware"), 4);
        assertTrue(check());
        List<Reply> replies = call("updateBeaconFirmwareWithProgress");
        // The wait ends when exactly two replies report progress 100.
        assertTrue(host.waitFor(20000, () -> replies.stream().filter(r -> r.result().optInt("progress") == 100)
                .count() == 2));
        int last = 0;
        for (Reply r : replies) {
            assertTrue(r.success());
            assertFalse(r.last());
            // Progress must never go down from one reply to the next. No reply is marked last.
            assertTrue(r.result().getInt("progress") >= last);
            last = r.result().getInt("progress");
        }
        assertTrue(replies.size() > 10);
        // The device reports firmware 5 within 2 s of the last progress reply.
        assertTrue(host.waitFor(2000, () -> host.device(MAC).getState().optInt("firmwareNum") == 5));
        reply("disconnectBeacon", "{}");
        assertEquals(5, connect());
    }

    @Test
    public void nothingNewerGivesOneFinalReply() throws Exception {
        connect(new File("example/firmware"), 5);
        assertFalse(check());
        // With no newer firmware the update call sends one final reply at progress 100, not a
        // stream.
        Reply reply = reply("updateBeaconFirmwareWithProgress", "{}");
        assertTrue(reply.success());
        assertEquals(100, reply.result().getInt("progress"));
    }

    @Test
    public void checkNeedsAConnectionAndUpdateNeedsTheCheck() throws Exception {
        host = new Host(new File("example/firmware"));
        // The check fails when nothing is connected.
        assertError("设备未连接!", reply("checkBeaconFirmwareUpdate", "{}"));
        host.addDevice(new JSONObject("{mac:'" + MAC + "',hardwareType:1312,firmwareNum:4}"));
        connect();
        // Updating before any check fails, even while connected.
        assertError("请先检查固件更新!", reply("updateBeaconFirmwareWithProgress", "{}"));
        // A check holds for its own connection only.
        assertTrue(check());
        reply("disconnectBeacon", "{}");
        connect();
        // The check done before the reconnect no longer counts, so update is refused again.
        assertError("请先检查固件更新!", reply("updateBeaconFirmwareWithProgress", "{}"));
    }

    /**
     * Uses getString, so a missing "error" field fails with a JSONException instead of an
     * empty-string mismatch.
     */
    private static void assertError(String error, Reply reply) throws JSONException {
        assertFalse(reply.success());
        assertEquals(error, reply.error().getString("error"));
    }

    @Test
    public void failedDownloadReachesTheReply() throws Exception {
        File folder = temp.newFolder("firmware");
        // Only this file is copied, so the temporary folder offers firmware 5 for hardware 0x0520.
        Files.copy(new File("example/firmware/0520_5.bin").toPath(), new File(folder, "0520_5.bin").toPath());
        connect(folder, 4);
        assertTrue(check());
        // The file is removed after the check has found it, so the check passes but the download
        // in the update fails.
        assertTrue(new File(folder, "0520_5.bin").delete());
        Reply reply = reply("updateBeaconFirmwareWithProgress", "{}");
        assertError("下载固件失败", reply);
        // The failed download also carries code 1002 in the error object.
        assertEquals(1002, reply.error().getInt("code"));
    }
}
