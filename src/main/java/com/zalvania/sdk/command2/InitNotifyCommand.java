/*
 * Turns notifications on or off for the V3 read-notice characteristic. It first sets local
 * notification delivery through BluetoothGatt, then writes the matching value to the
 * characteristic's first descriptor. onDescriptorWrite then finishes the command. Each failure
 * along the way goes to the callback as error code 4 with a message. notifyEnabled, which starts
 * true, selects the enable or the disable branch.
 */
package com.zalvania.sdk.command2;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.zalvania.sdk.BrightUuidV3;
import com.zalvania.sdk.command.BleCommand;

import java.util.LinkedList;

public class InitNotifyCommand extends BleCommand {

    private LinkedList<BluetoothGattDescriptor> descriptors = new LinkedList<BluetoothGattDescriptor>();

    /**
     * Selects between the enable and the disable branch in sendCommand. It starts as true and is
     * not changed in the shown code.
     */
    private boolean notifyEnabled = true;

    @Override
    protected BluetoothGattCharacteristic getCharacteristic() {
        // The result is null-checked in sendCommand before any descriptor is touched.
        return gatt.getCharacteristic(BrightUuidV3.BRT_IBSERVICE_SERVICE_UUID,BrightUuidV3.BRT_CHARACTERISTIC_READ_NOTICE_UUID);
    }

    @Override
    public void sendCommand() {
        BluetoothGatt bluetoothGatt = gatt.getGatt();
        BluetoothGattCharacteristic notice = getCharacteristic();

        // With no characteristic or no descriptor there is nothing to write, so the command stops
        // with error 4 before calling into BluetoothGatt.
        if(notice==null || notice.getDescriptors().size()==0){
            if(callback!=null) callback.onError(this,4,"不支持读写通知!");
            return;
        }

        if(notifyEnabled) {
            // setCharacteristicNotification only changes local delivery. The remote device still
            // has to be told through the descriptor write that follows.
            boolean result = bluetoothGatt.setCharacteristicNotification(notice, true);
            if (!result) {
                if(callback!=null) callback.onError(this,4,"设置读写通知失败!");
            } else {
                // Takes the first descriptor, which the size check above guarantees exists.
                BluetoothGattDescriptor descriptor = notice.getDescriptors().get(0);
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                // writeDescriptor only starts the write. A true result means the outcome arrives
                // later in onDescriptorWrite.
                result = bluetoothGatt.writeDescriptor(descriptor);
                if (!result){
                    if(callback!=null) callback.onError(this,4,"设置设备读写通知失败!");
                }
            }
        } else {
            boolean result = bluetoothGatt.setCharacteristicNotification(notice, false);
            if (!result) {
                if(callback!=null) callback.onError(this,4,"设置读写通知失败!");
            } else {
                // Mirrors the enable branch with DISABLE_NOTIFICATION_VALUE. Success is again
                // reported through onDescriptorWrite.
                BluetoothGattDescriptor descriptor = notice.getDescriptors().get(0);
                descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                result = bluetoothGatt.writeDescriptor(descriptor);
                if (!result){
                    if(callback!=null) callback.onError(this,4,"设置设备读写通知失败!");
                }
            }
        }

    }

    /**
     * Completion comes from the descriptor write callback when it reports success; a failure status
     * reports code 4 like the write itself. The timeout is cancelled first.
     */
    @Override
    public boolean onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        cancelTimeout();
        if (status != BluetoothGatt.GATT_SUCCESS) {
            if(callback!=null) callback.onError(this,4,"设置设备读写通知失败!");
            return true;
        }
        if(callback!=null) callback.onComplete(this);
        return true;
    }

    @Override
    public String getName() {
        return "初始化读写通知";
    }
}
