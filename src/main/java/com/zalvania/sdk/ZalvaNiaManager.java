/*
 * Builds an iBeacon frame from the caller's uuid, major and minor and starts a non-connectable,
 * low-latency, high-power advertisement with it. One shared instance keeps the active advertiser
 * and its callback; both public methods are synchronized on it, and stopAdvertising clears the
 * pair so the next start begins from nothing.
 */
package com.zalvania.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;

import com.zalvania.sdk.callback.ZalvaNiaAdvertiseListener;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Lets this phone advertise as an iBeacon. One advertisement at a time: starting a new one
 * stops the previous one.
 */
public class ZalvaNiaManager {

    private static final int MEASURED_POWER = -59;
    private static ZalvaNiaManager instance;

    private BluetoothLeAdvertiser advertiser;
    private AdvertiseCallback advertiseCallback;

    private ZalvaNiaManager() {
    }

    /**
     * The Context is neither used nor kept; the first call creates the instance.
     */
    public static synchronized ZalvaNiaManager getInstance(Context context) {
        if (instance == null) {
            instance = new ZalvaNiaManager();
        }
        return instance;
    }

    /**
     * A failure known at once (bad uuid, no advertiser, Bluetooth off) reaches
     * listener.onStartFailure before this returns; the advertiser's own result comes later
     * through the listener.
     */
    public synchronized void startAdvertising(BRTAdvertiseData data, final ZalvaNiaAdvertiseListener listener) {
        stopAdvertising();
        UUID uuid;
        try {
            // A null data or a null or malformed uuid throws inside this try and is reported as
            // code 1.
            uuid = UUID.fromString(data.getUuid());
        } catch (Exception e) {
            listener.onStartFailure(new BRTThrowable("UUID无效!", 1));
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // No adapter, Bluetooth off and no LE advertiser all lead to the same failure, code 2.
        BluetoothLeAdvertiser leAdvertiser = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeAdvertiser();
        if (leAdvertiser == null) {
            listener.onStartFailure(new BRTThrowable("蓝牙不可用或未开启", 2));
            return;
        }
        // 23 bytes: 0x02 0x15, the 16 uuid bytes big-endian, major and minor as 16-bit words, then
        // the measured power as one signed byte (-59 is 0xC5). Major and minor keep only their low
        // 16 bits, e.g. 70000 goes out as 4464.
        byte[] frame = ByteBuffer.allocate(23).put((byte) 0x02).put((byte) 0x15)
                .putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits())
                .putShort((short) data.getMajor()).putShort((short) data.getMinor())
                .put((byte) MEASURED_POWER).array();
        AdvertiseSettings settings = new AdvertiseSettings.Builder()
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
                .setConnectable(false)
                .build();
        AdvertiseData advertiseData = new AdvertiseData.Builder()
                .addManufacturerData(0x004C, frame)
                .build();
        AdvertiseCallback callback = new AdvertiseCallback() {
            @Override
            public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                listener.onStartSuccess();
            }

            @Override
            public void onStartFailure(int errorCode) {
                listener.onStartFailure(new BRTThrowable("广播启动失败: " + errorCode, errorCode));
            }
        };
        // Kept before starting so stopAdvertising can cancel while the result is still pending.
        advertiser = leAdvertiser;
        advertiseCallback = callback;
        try {
            leAdvertiser.startAdvertising(settings, advertiseData, callback);
        } catch (Exception e) {
            // A synchronous failure clears the pair again and is reported as code 3.
            advertiser = null;
            advertiseCallback = null;
            listener.onStartFailure(new BRTThrowable("广播启动失败: " + e.getMessage(), 3));
        }
    }

    public synchronized void stopAdvertising() {
        if (advertiser != null) {
            try {
                advertiser.stopAdvertising(advertiseCallback);
            } catch (Exception e) {
                // Errors while stopping are printed and dropped; the pair is cleared regardless.
                e.printStackTrace();
            }
        }
        advertiser = null;
        advertiseCallback = null;
    }
}
