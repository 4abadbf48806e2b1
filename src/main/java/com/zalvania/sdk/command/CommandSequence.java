/*
 * Runs an array of commands one after another over one connection and acts as a single BleCommand
 * itself. sendCommand gives the child at index the sequence's extras, beacon and an internal
 * callback, then executes it. That callback advances index when the child completes and starts the
 * next child, or reports the sequence complete after the last one. A child error is passed up at
 * once, and the remaining children are not run. GATT events go to the running child, and release
 * releases the sequence and every child.
 */
package com.zalvania.sdk.command;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

public class CommandSequence extends BleCommand {
    /**
     * May be null or empty; sendCommand then reports the sequence complete at once.
     */
    private BleCommand[] commands = null;
    private int index = 0;
    private BleCommand current = null;

    public CommandSequence(BleCommand[] commands) {
        this.commands = commands;
    }

    @Override
    public BleCommand getCurrent() {
        return current;
    }

    @Override
    public void execute(GattConnection bleGatt) {
        this.gatt = bleGatt;
        // Reset so that executing the same sequence again starts from the first child.
        index = 0;
        this.sendCommand();
    }


    @Override
    protected BluetoothGattCharacteristic getCharacteristic() {
        return null;
    }

    @Override
    public void sendCommand() {
        if (commands != null && index < commands.length) {
            current = commands[index];
            current.setExtras(this.getExtras());
            current.setBeacon(this.getBeacon());
            // Replaces any callback the child had, so each child's result returns to this
            // sequence.
            current.setCallback(this.itemCallback);
            current.execute(this.gatt);
        } else {
            if (this.callback != null) {
                this.callback.onComplete(CommandSequence.this);
            }
        }
    }

    private Callback itemCallback = new Callback() {
        @Override
        public void onComplete(BleCommand cmd) {
            // With three children, after the third completes index becomes 3, which is not below
            // length 3, so the sequence reports completion.
            index++;
            if (index >= commands.length) {
                if (callback != null) {
                    callback.onComplete(CommandSequence.this);
                    return;
                }
            }
            // Also reached past the end when callback is null; sendCommand then takes its else
            // branch and does nothing.
            sendCommand();
        }

        @Override
        public void onError(BleCommand cmd, int error, String msg) {
            // index is not advanced, so the remaining children never run.
            if (callback != null) {
                callback.onError(CommandSequence.this, error, msg);
            }
        }
    };

    //=================================== gatt callback ========================================================================================

    @Override
    public boolean onNotify(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Before the first child starts, current is null and every event returns false; after the
        // last child finishes, current still points at it.
        return current != null ? current.onNotify(gatt, characteristic) : false;
    }

    @Override
    public boolean onWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        return current != null ? current.onWrite(gatt, characteristic, status) : false;
    }

    @Override
    public boolean onRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        return current != null ? current.onRead(gatt, characteristic, status) : false;
    }

    @Override
    public boolean onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        return current != null ? current.onDescriptorWrite(gatt, descriptor, status) : false;
    }

    //=========================================================================================================================================

    @Override
    public void release() {
        super.release();
        // Releases every child, including any that never started.
        for (BleCommand command : commands) {
            command.release();
        }
    }
}
