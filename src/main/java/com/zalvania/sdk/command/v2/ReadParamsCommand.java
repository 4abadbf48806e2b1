/*
 * Reads the packed parameter block in one GATT read and spreads it over the cached beacon. The
 * block holds a mode byte that BeaconModeMapper splits into three settings, transmit and measured
 * power, four intervals and four bytes of user data.
 */
package com.zalvania.sdk.command.v2;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.zalvania.sdk.ZalvaNia;
import com.zalvania.sdk.BrightUuidV2;
import com.zalvania.sdk.BeaconModeMapper;
import com.zalvania.sdk.utils.Util;
import com.zalvania.sdk.command.BleCommand;

import java.nio.ByteBuffer;

public class ReadParamsCommand extends BleCommand {
    @Override
    protected BluetoothGattCharacteristic getCharacteristic() {
        return this.gatt.getCharacteristic(BrightUuidV2.BRT_IBSERVICE_SERVICE__UUID, BrightUuidV2.BRT_CHARACTERISTIC_PARAMS_UUID);
    }

    @Override
    public void sendCommand() {
        this.readData();
    }

    @Override
    public boolean onRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        this.cancelTimeout();
        byte[] value = characteristic.getValue();
        ZalvaNia beacon = this.getBeacon();
        if (beacon != null) {
            // mode(1) txPower(1) measuredPower(1) adInterval(2) batteryInterval(2) temperatureInterval(2)
            // lightInterval(2) userData(4)
            ByteBuffer buf = ByteBuffer.wrap(value);
            // The relative gets below advance the position in layout order, so reordering any two
            // lines shifts every later field. The layout totals 15 bytes, and a shorter value
            // throws BufferUnderflowException.
            BeaconModeMapper.BeaconModeInfo mode = BeaconModeMapper.parseMode(0xff & buf.get());
            beacon.setDeviceMode(mode.deviceMode);
            beacon.setAutoSleep(mode.autoSleep);
            beacon.setAdvMode(mode.advMode);
            // Transmit power is masked to 0..255 before going through the same mapping
            // WriteTxPowerCommand applies.
            beacon.setTxPower(Util.matchTXValueV3_NEW(0xff & buf.get()));
            // Measured power stays signed: 0xC5 is stored as -59, matching how
            // WriteMeasuredPowerCommand encodes it.
            beacon.setMeasuredPower(buf.get());
            // Each interval is unsigned big-endian, so {0x9C, 0x40} yields 40000 rather than
            // -25536.
            beacon.setAdIntervalMillis(0xffff & buf.getShort());
            beacon.setBatteryIntervalMillis(0xffff & buf.getShort());
            beacon.setTemperatureIntervalMillis(0xffff & buf.getShort());
            beacon.setLightIntervalMillis(0xffff & buf.getShort());
            // The last four bytes are copied into a new array, so the cached user data does not
            // share the response buffer.
            byte[] userData = new byte[4];
            buf.get(userData);
            beacon.setUserData(userData);
        }
        if (this.callback != null) {
            this.callback.onComplete(this);
        }
        return true;
    }

    @Override
    public String getName() {
        return "获取配置参数";
    }
}
