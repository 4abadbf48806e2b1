/*
 * Runs a low-latency BLE scan, turns each matching advertisement into a ZalvaNia and keeps the
 * latest one per mac with the time it was last seen. The scan callback and a self-rescheduling
 * task on the main looper share those maps under the object's lock. Listener calls are made after
 * the lock is released, using the listener read inside it. Results are kept only after start
 * succeeds. stop clears everything, so the next start begins with an empty list and hears nothing
 * until setListener is called again.
 */
package com.zalvania.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.zalvania.sdk.callback.ZalvaNiaManagerListener;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Scans for iBeacon advertisements and keeps the beacons seen, keyed by mac address. While
 * started it reports the whole list about once a second on the main looper, a new beacon on its
 * first sighting, and a beacon not seen for GONE_MILLIS as gone (it then leaves the list).
 */
public class BeaconScanner {

    /**
     * Measured with elapsedRealtime, like GONE_MILLIS.
     */
    private static final long UPDATE_PERIOD_MILLIS = 1000;
    /**
     * A beacon goes when the gap since its last sighting exceeds this. With one-second updates
     * that happens between 10 and about 11 seconds after it was last seen.
     */
    private static final long GONE_MILLIS = 10 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Keeps the order of first sighting. A later sighting replaces the stored beacon but keeps its
     * place.
     */
    private final Map<String, ZalvaNia> beacons = new LinkedHashMap<>();
    private final Map<String, Long> lastSeen = new HashMap<>();
    private ZalvaNiaManagerListener listener;
    private BluetoothLeScanner leScanner;
    private boolean started = false;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            ZalvaNia beacon = parse(result);
            if (beacon == null) {
                return;
            }
            ZalvaNiaManagerListener newListener;
            synchronized (BeaconScanner.this) {
                // Results that arrive before start has finished, or after stop, are dropped.
                if (!started) {
                    return;
                }
                String mac = beacon.getMacAddress();
                // put returns null only for a mac not in the list, so onNewBeacon fires once per
                // arrival. A beacon that went gone and comes back counts as new again.
                newListener = beacons.put(mac, beacon) == null ? listener : null;
                lastSeen.put(mac, SystemClock.elapsedRealtime());
            }
            if (newListener != null) {
                newListener.onNewBeacon(beacon);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            reportError("扫描失败: " + errorCode, errorCode);
        }
    };

    private final Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            ArrayList<ZalvaNia> gone = new ArrayList<>();
            ArrayList<ZalvaNia> list;
            ZalvaNiaManagerListener current;
            synchronized (BeaconScanner.this) {
                // stop removes a pending run, and this check covers a run that had already begun.
                if (!started) {
                    return;
                }
                long now = SystemClock.elapsedRealtime();
                Iterator<Map.Entry<String, Long>> it = lastSeen.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, Long> entry = it.next();
                    // Example: last seen at 5000 and now 15001 gives a gap of 10001, which is over
                    // 10000, so the beacon is gone. At a gap of exactly 10000 it stays.
                    if (now - entry.getValue() > GONE_MILLIS) {
                        gone.add(beacons.remove(entry.getKey()));
                        it.remove();
                    }
                }
                list = new ArrayList<>(beacons.values());
                current = listener;
                // Posted under the lock, and stop takes the same lock before removing callbacks,
                // so a freshly posted run cannot slip past stop.
                handler.postDelayed(this, UPDATE_PERIOD_MILLIS);
            }
            // Gone beacons are reported first, and the list then passed to onUpdateBeacon is a
            // copy that no longer holds them.
            if (current != null) {
                for (ZalvaNia beacon : gone) {
                    current.onGoneBeacon(beacon);
                }
                current.onUpdateBeacon(list);
            }
        }
    };

    public synchronized void setListener(ZalvaNiaManagerListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing while started. Without an adapter that is switched on, or when the scan cannot
     * be started, the listener gets onError and the scanner stays stopped.
     */
    public void start() {
        synchronized (this) {
            if (started) {
                return;
            }
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // A missing or disabled adapter leaves scanner null and falls through to the error
            // below.
            BluetoothLeScanner scanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
            if (scanner != null) {
                try {
                    ScanSettings settings = new ScanSettings.Builder()
                            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
                    // A null filter list delivers every advertisement, and parse does the
                    // filtering.
                    scanner.startScan(null, settings, scanCallback);
                    leScanner = scanner;
                    started = true;
                    handler.postDelayed(updateTask, UPDATE_PERIOD_MILLIS);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only on failure, since the success path returns inside the lock.
        reportError("蓝牙不可用或未开启", 1);
    }

    /**
     * Stops the scan and the updates, drops the listener and forgets the beacons seen.
     */
    public synchronized void stop() {
        handler.removeCallbacks(updateTask);
        if (leScanner != null) {
            try {
                leScanner.stopScan(scanCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
            leScanner = null;
        }
        started = false;
        // The listener is cleared too, so after a restart setListener must be called again.
        listener = null;
        beacons.clear();
        lastSeen.clear();
    }

    private void reportError(String msg, int code) {
        ZalvaNiaManagerListener current;
        synchronized (this) {
            current = listener;
        }
        if (current != null) {
            current.onError(new BRTThrowable(msg, code));
        }
    }

    /**
     * Reads the iBeacon frame of manufacturer 0x004C: 0x02 0x15, uuid (16), major (2), minor (2),
     * measured power (1, signed). Returns null for any other advertisement.
     */
    private static ZalvaNia parse(ScanResult result) {
        ScanRecord record = result.getScanRecord();
        byte[] data = record == null ? null : record.getManufacturerSpecificData(0x004C);
        // Anything shorter than 23 bytes cannot hold the fields read below, which end at index 22.
        if (data == null || data.length < 23 || data[0] != 0x02 || data[1] != 0x15) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(data);
        ZalvaNia beacon = new ZalvaNia();
        // ByteBuffer reads big-endian, so bytes 2 to 9 become the uuid's high half and bytes 10 to
        // 17 its low half.
        beacon.setUuid(new UUID(buffer.getLong(2), buffer.getLong(10)).toString());
        // Masked because getShort is signed: bytes 0xFF 0xFF give 65535, not -1.
        beacon.setMajor(buffer.getShort(18) & 0xffff);
        beacon.setMinor(buffer.getShort(20) & 0xffff);
        // Kept signed, so a byte of 0xC5 is stored as -59.
        beacon.setMeasuredPower(data[22]);
        beacon.setRssi(result.getRssi());
        beacon.setName(record.getDeviceName());
        beacon.setMacAddress(result.getDevice().getAddress());
        return beacon;
    }
}
