package com.zalvania.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalvania.sdk.command.v3.SetModeCommand;
import com.zalvania.sdk.command2.CommandBuilder;
import com.zalvania.sdk.command2.DeviceNameQuery;
import com.zalvania.sdk.command2.EddyStoneUrlQuery;
import com.zalvania.sdk.command2.GetDeviceModeCommand;
import com.zalvania.sdk.utils.EddyStone;
import com.zalvania.sdk.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.CRC32;

/**
 * The rules under the V3 jobs: frames and their replies, mode bits, tx-power gears, Eddystone-URL and firmware.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

    @Test
    public void framesCarryTheirLengthAndLongValuesAreSplit() {
        byte[] uuid = CommandBuilder.buildUuid(2, "E2C56DB5-DFFB-48D2-B060-D0F5A71096E0");
        assertEquals(18, uuid.length);
        assertEquals(18, uuid[1]);
        assertEquals((byte) 0xE2, uuid[2]);
        assertEquals(16, CommandBuilder.buildName("a name much longer than a frame holds")[1] - 2);

        List<byte[]> frames = CommandBuilder.buildWifiConnect("my-network-ssid", "secret-password");
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        for (int i = 0; i < frames.size(); i++) {
            byte[] frame = frames.get(i);
            assertTrue(frame.length <= 20);
            assertEquals(frame.length, frame[1]);
            assertEquals(i, frame[2]);
            assertEquals(frames.size(), frame[3]);
            content.write(frame, 4, frame.length - 4);
        }
        assertEquals("my-network-ssid\0secret-password\0", content.toString());
        // an interval that is not set is sent as "keep"
        assertArrayEquals(new byte[]{0x2D, 6, 0x03, 0x20, (byte) 0xFF, (byte) 0xFF},
                CommandBuilder.buildBatteryTemperatureInterval(800, -10000));
    }

    @Test
    public void repliesAreMatchedByTheirCodeAndParsed() {
        ZalvaNia beacon = new ZalvaNia();
        DeviceNameQuery query = new DeviceNameQuery();
        query.setBeacon(beacon);
        byte[] sent = CommandBuilder.deviceName();
        ReflectionHelpers.setField(query, "writtenData", sent);
        assertFalse(query.processData(new byte[]{0x05, 6, 0, 1, 0, 2}));
        byte[] reply = ByteBuffer.allocate(9).put(sent[0]).put((byte) 9).put("Tag\u0001x".getBytes(StandardCharsets.US_ASCII))
                .put(new byte[2]).array();
        assertTrue(query.processData(reply));
        assertEquals("Tagx", beacon.getName());
    }

    @Test
    public void modeBitsRoundTrip() {
        BeaconModeMapper.BeaconModeInfo info = new BeaconModeMapper.BeaconModeInfo();
        info.deviceMode = 1;
        info.autoSleep = 1;
        info.advMode = 5;
        info.ch38Off = 1;
        int mode = BeaconModeMapper.toV3ChannelMode(info);
        BeaconModeMapper.BeaconModeInfo back = BeaconModeMapper.parseExtendedMode(mode);
        assertEquals(1, back.deviceMode);
        assertEquals(1, back.autoSleep);
        assertEquals(5, back.advMode);
        assertEquals(0, back.ch37Off);
        assertEquals(1, back.ch38Off);
        assertEquals(0, back.ch39Off);
        // without the channel feature the channel bits are neither sent nor read
        assertEquals(mode & 0xFF, BeaconModeMapper.toV3Mode(info));
        assertEquals(0, BeaconModeMapper.parseMode(mode).ch38Off);
        assertTrue(BeaconModeMapper.toV2Mode(info) <= 0xFF);

        ZalvaNia beacon = new ZalvaNia();
        SetModeCommand set = new SetModeCommand(BeaconModeMapper.toV3Mode(info));
        set.setBeacon(beacon);
        set.parsePayload(new byte[]{0x23, 2});
        assertEquals(5, beacon.getAdvMode());
        GetDeviceModeCommand get = new GetDeviceModeCommand();
        get.setBeacon(beacon);
        get.parsePayload(new byte[]{0x03, 4, 0, 0x02});
        assertEquals(2, beacon.getDeviceMode());
        assertEquals(0, beacon.getAdvMode());
    }

    @Test
    public void txPowerGears() {
        for (int gear = 0; gear <= 7; gear++) {
            assertEquals(gear, Util.matchTXV3_NEW(Util.matchTXValueV3_NEW(gear)));
        }
        // a gear out of range is not set, so nothing is written; a written gear is always a level
        assertEquals(ZalvaNiaPower.ZalvaNiaPowerLevel_Default, Util.matchTXValueV3_NEW(9));
        assertEquals(-10000, Util.matchTXValueV3(ZalvaNiaPower.ZalvaNiaPowerLevel_Default));
        assertEquals(7, Util.matchTXV3_NEW(Util.matchTXValueV3_NEW_Fixed(9)));
        assertEquals(Util.matchTXV3_NEW(ZalvaNiaPower.ZalvaNiaPowerLevelDefault),
                Util.matchTXV3_NEW(Util.matchTXValueV3_NEW(5)));
    }

    @Test
    public void eddystoneUrlEncodingRoundTrips() {
        byte[] encoded = EddyStone.encode("https://www.example.com/path");
        assertEquals(1, encoded[0]);
        assertEquals(0x00, encoded[8]);
        assertEquals("https://www.example.com/path", EddyStone.urlV2(encoded));
        assertEquals("http://go.org", EddyStone.urlV2(EddyStone.encode("http://go.org")));
        assertNull(EddyStone.encode("ftp://example.com"));

        ZalvaNia beacon = new ZalvaNia();
        EddyStoneUrlQuery query = new EddyStoneUrlQuery();
        query.setBeacon(beacon);
        byte[] frame = CommandBuilder.buildEddystoneUrl("http://www.abc.net");
        query.parsePayload(frame);
        assertEquals("http://www.abc.net", beacon.getUrl());
    }

    @Test
    public void firmwareHeadBlocksAndTail() {
        byte[] image = new byte[40];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) i;
        }
        FirmwareData data = new FirmwareData();
        data.setData(image);
        data.setHardwareType(0x0520);
        data.setFirmwareNum(7);
        ByteBuffer head = ByteBuffer.wrap(data.getHead());
        assertEquals(40, head.getInt());
        assertEquals(0x0520, head.getShort());
        assertEquals(7, head.getShort());

        assertEquals(16, data.nextBlock().length);
        assertEquals(16, data.getProgress());
        assertEquals(16, data.nextBlock().length);
        assertFalse(data.isFinished());
        assertArrayEquals(new byte[]{32, 33, 34, 35, 36, 37, 38, 39}, data.nextBlock());
        assertTrue(data.isFinished());
        assertNull(data.nextBlock());

        CRC32 crc = new CRC32();
        crc.update(image);
        assertEquals((int) crc.getValue(), ByteBuffer.wrap(data.getTail()).getInt());
    }
}
