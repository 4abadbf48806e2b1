/*
 * Wraps a BluetoothGatt and settles the device's protocol version once, in the constructor, from
 * the services it exposes. Commands call getCharacteristic to find the characteristic they read or
 * write, and createCommands returns the commands for the detected version: one InitNotifyCommand
 * for V3, and none for any other version.
 */
package com.zalvania.sdk.command;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.zalvania.sdk.ZalvaNia;
import com.zalvania.sdk.BrightUuid;
import com.zalvania.sdk.BrightUuidV2;
import com.zalvania.sdk.BrightUuidV3;
import com.zalvania.sdk.Version;
import com.zalvania.sdk.command2.InitNotifyCommand;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GattConnection {
    private ZalvaNia beacon = null;
    private BluetoothGatt gatt;
    /**
     * Stays UNKNOWN when gatt is null or none of the three services is found.
     */
    private Version version = Version.UNKNOWN;
    private BluetoothGattCharacteristic characteristic = null;

    public GattConnection(ZalvaNia beacon, BluetoothGatt gatt) {
        this.beacon = beacon;
        this.gatt = gatt;
        discoverVersion();
    }

    /**
     * Services are checked in the order V1, V2, V3, and each match overwrites the one before, so a
     * device with both the V2 and V3 services is classed V3.
     */
    private void discoverVersion() {
        if (this.gatt != null) {
            BluetoothGattService service = this.gatt.getService(BrightUuid.BRT_IBSERVICE_SERVICE__UUID);
            if (service != null) {
                this.version = Version.V1;
            }
            service = this.gatt.getService(BrightUuidV2.BRT_IBSERVICE_SERVICE__UUID);
            if (service != null) {
                this.version = Version.V2;
            }
            service = this.gatt.getService(BrightUuidV3.BRT_IBSERVICE_SERVICE_UUID);
            if (service != null) {
                this.version = Version.V3;
                // Only the V3 case caches a characteristic; for any other version it stays null.
                this.characteristic = service.getCharacteristic(BrightUuidV3.BRT_CHARACTERISTIC_READ_WRTITE_UUID);
            }
        }
    }


    public BluetoothGatt getGatt() {
        return gatt;
    }

    public Version getVersion() {
        return this.version;
    }

    /**
     * Returns null when gatt is null or the service or characteristic is absent; BleCommand turns
     * a null here into an unsupported command.
     */
    public BluetoothGattCharacteristic getCharacteristic(UUID serverUUID, UUID charaUUID) {
        BluetoothGattCharacteristic characteristic = null;
        if (gatt != null) {
            BluetoothGattService service = gatt.getService(serverUUID);
            if (service != null) {
                characteristic = service.getCharacteristic(charaUUID);
            }
        }
        return characteristic;
    }

    public List<BleCommand> createCommands() {
        List<BleCommand> commandList = new ArrayList<>();
        // For V1, V2 and UNKNOWN the list comes back empty; only V3 adds one InitNotifyCommand,
        // tagged -1.
        if (this.getVersion() != Version.V1) {
            if (this.getVersion() == Version.V3) {
                InitNotifyCommand command = new InitNotifyCommand();
                command.setTag(-1);
                commandList.add(command);
            }
        }
        return commandList;
    }
}
