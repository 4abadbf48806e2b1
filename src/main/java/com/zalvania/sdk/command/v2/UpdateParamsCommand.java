/*
 * Packs the beacon's mode, power, interval and user-data settings into one 15-byte value for the
 * V2 params characteristic. The constructor fixes userData at four bytes, and sendCommand
 * serializes the fields in a fixed order. After the write callback, onWrite cancels the timeout,
 * decodes the same values into the cached beacon and signals completion.
 */
package com.zalvania.sdk.command.v2;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.zalvania.sdk.ZalvaNia;
import com.zalvania.sdk.BrightUuidV2;
import com.zalvania.sdk.BeaconModeMapper;
import com.zalvania.sdk.command.BleCommand;
import com.zalvania.sdk.utils.Util;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Writes mode(1) txPower(1) measuredPower(1) adInterval(2) batteryInterval(2) temperatureInterval(2)
 * lightInterval(2) userData(4), the layout ReadParamsCommand reads.
 */
public class UpdateParamsCommand extends BleCommand {
    private final int mode;
    private final int txPower;
    private final int msPower;
    private final int adInterval;
    private final int baInterval;
    private final int tpInterval;
    private final int lightInterval;
    private final byte[] userData;

    public UpdateParamsCommand(int mode, int txPower, int msPower, int adInterval, int baInterval, int tpInterval,
                               int lightInterval, byte[] userData) {
        this.mode = mode;
        this.txPower = txPower;
        this.msPower = msPower;
        this.adInterval = adInterval;
        this.baInterval = baInterval;
        this.tpInterval = tpInterval;
        this.lightInterval = lightInterval;
        // A null userData becomes four zero bytes, a shorter array is zero-padded and a longer one
        // is cut. The last put therefore always adds four bytes, keeping the total at 15.
        this.userData = userData == null ? new byte[4] : Arrays.copyOf(userData, 4);
    }

    @Override
    protected BluetoothGattCharacteristic getCharacteristic() {
        return this.gatt.getCharacteristic(BrightUuidV2.BRT_IBSERVICE_SERVICE__UUID, BrightUuidV2.BRT_CHARACTERISTIC_PARAMS_UUID);
    }

    @Override
    public void sendCommand() {
        // Three single bytes, four big-endian shorts (8 bytes) and userData (4 bytes) fill the
        // 15-byte buffer exactly. Each int keeps only its low 8 or 16 bits, so txPower -4 is sent
        // as 0xFC.
        this.writeData(ByteBuffer.allocate(15).put((byte) mode).put((byte) txPower).put((byte) msPower)
                .putShort((short) adInterval).putShort((short) baInterval).putShort((short) tpInterval)
                .putShort((short) lightInterval).put(userData).array());
    }

    @Override
    public boolean onWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        this.cancelTimeout();
        ZalvaNia beacon = this.getBeacon();
        if (beacon != null) {
            // BeaconModeMapper.parseMode splits the int mode into device mode, auto-sleep and
            // advertising mode. The channel flags and raw mode bytes that SetModeCommand sets are
            // not touched here.
            BeaconModeMapper.BeaconModeInfo info = BeaconModeMapper.parseMode(mode);
            beacon.setDeviceMode(info.deviceMode);
            beacon.setAutoSleep(info.autoSleep);
            beacon.setAdvMode(info.advMode);
            // txPower is cached after translation by Util.matchTXValueV3_NEW, not as the raw byte
            // written.
            beacon.setTxPower(Util.matchTXValueV3_NEW(txPower));
            beacon.setMeasuredPower(msPower);
            beacon.setAdIntervalMillis(adInterval);
            beacon.setBatteryIntervalMillis(baInterval);
            beacon.setTemperatureIntervalMillis(tpInterval);
            beacon.setLightIntervalMillis(lightInterval);
            beacon.setUserData(userData);
        }
        if (this.callback != null) {
            this.callback.onComplete(this);
        }
        return true;
    }

    @Override
    public String getName() {
        return "写入配置参数";
    }
}
