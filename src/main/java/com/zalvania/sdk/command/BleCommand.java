/*
 * Runs one GATT operation against a beacon. execute stores the connection, arms a timeout and
 * calls the subclass's sendCommand, which uses writeData or readData on the characteristic the
 * subclass picks. The result comes back through onRead, onWrite, onNotify or onDescriptorWrite,
 * which subclasses override to cancel the timeout and report through Callback. Each instance posts
 * its timeout, busy-retry and unsupported messages to its own Handler, but all those handlers
 * share one static background thread, so their handling runs one message at a time. release drops
 * pending messages and detaches the callback.
 */
package com.zalvania.sdk.command;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.zalvania.sdk.ZalvaNia;

import org.apache.commons.codec.binary.Hex;

public abstract class BleCommand {
    /**
     * Started once in the static block and never quit; its looper serves the handler of every
     * command instance.
     */
    private static final HandlerThread handlerThread = new HandlerThread("Command Handler Thread", android.os.Process.THREAD_PRIORITY_FOREGROUND);

    static {
        handlerThread.start();
    }

    private static final int MSG_TIMEOUT = 1;
    private static final int MSG_BUSY_DEVICE = 2;
    protected static final int MSG_UNSUPPORTED_COMMAND = 3;

    protected Callback callback;
    private ZalvaNia beacon;
    private Bundle extras;
    private int tag;
    private boolean suspended = false;
    protected GattConnection gatt = null;
    protected byte[] writtenData;

    /**
     * Defaults to 10,000 ms; a value of zero or below makes startTimeout arm nothing.
     */
    private long timeoutMillis = 10 * 1000;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public ZalvaNia getBeacon() {
        return beacon;
    }

    public void setBeacon(ZalvaNia beacon) {
        this.beacon = beacon;
    }

    public Bundle getExtras() {
        return extras;
    }

    public void setExtras(Bundle bundle) {
        this.extras = bundle;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public String getName() {
        return "BleCommand";
    }

    public void setTimeoutMillis(long timeMillis) {
        this.timeoutMillis = timeMillis;
    }

    protected void startTimeout() {
        if (this.timeoutMillis > 0) {
            // The delayed message runs handleTimeout unless cancelTimeout removes it first;
            // calling this twice without cancelling leaves two timeouts pending.
            handler.sendMessageDelayed(handler.obtainMessage(MSG_TIMEOUT), timeoutMillis);
        }
    }

    protected void cancelTimeout() {
        handler.removeMessages(MSG_TIMEOUT);
    }

    public void execute(GattConnection bleGatt) {
        // The order matters: gatt must be set before sendCommand, because writeData and readData
        // dereference it, and the timeout is armed before the request goes out so that an early
        // callback can cancel it.
        this.gatt = bleGatt;
        this.startTimeout();
        this.sendCommand();
    }

    protected void writeData(byte[] data) {
        // Logged as uppercase hex, so bytes {0x01, 0xAB} appear as "write: 01AB".
        log("write: " + String.valueOf(Hex.encodeHex(data)).toUpperCase());
        // Stored before the null check, so writtenData holds the last attempted payload even when
        // no write is issued.
        this.writtenData = data;
        BluetoothGatt bluetoothGatt = this.gatt.getGatt();
        BluetoothGattCharacteristic gattc = this.getCharacteristic();
        // A missing BluetoothGatt or characteristic is treated as an unsupported command, which
        // handleUnsupported reports as completion, not as an error.
        if (bluetoothGatt == null || gattc == null) {
            //异常情况
            handler.sendMessage(handler.obtainMessage(MSG_UNSUPPORTED_COMMAND));
            return;
        }
        gattc.setValue(data);
        boolean ws = bluetoothGatt.writeCharacteristic(gattc);
        // writeCharacteristic returns false when the request is not queued; the busy message
        // re-runs the whole sendCommand 500 ms later while the timeout keeps running, so retries
        // stop once the timeout releases the command.
        if (!ws) {
            handler.sendMessageDelayed(handler.obtainMessage(MSG_BUSY_DEVICE), 500);
        }
    }

    protected void readData() {
        BluetoothGatt bluetoothGatt = this.gatt.getGatt();
        BluetoothGattCharacteristic gattc = this.getCharacteristic();
        if (bluetoothGatt == null || gattc == null) {
            //异常情况
            handler.sendMessage(handler.obtainMessage(MSG_UNSUPPORTED_COMMAND));
            return;
        }
        boolean readResult = bluetoothGatt.readCharacteristic(gattc);
        // Same busy-retry path as writeData: a read that is not queued is retried through
        // sendCommand after 500 ms.
        if (!readResult) {
            handler.sendMessageDelayed(handler.obtainMessage(MSG_BUSY_DEVICE), 500);
        }
    }

    protected Handler handler = new Handler(BleCommand.handlerThread.getLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // While suspended is true, every message is dropped, including timeouts.
            if (suspended) return;
            switch (msg.what) {
                case MSG_BUSY_DEVICE:
                    log("设备繁忙,重新操作!");
                    sendCommand();
                    break;
                case MSG_TIMEOUT:
                    log("命令超时,中止!");
                    handleTimeout();
                    break;
                case MSG_UNSUPPORTED_COMMAND:
                    log("不支持当前命令!");
                    handleUnsupported();
                    break;
            }
        }
    };

    public void release() {
        // Passing null removes every pending message of this handler, so no timeout or retry fires
        // after release, and the null callback silences any late GATT result.
        handler.removeCallbacksAndMessages(null);
        this.callback = null;
    }

    protected abstract BluetoothGattCharacteristic getCharacteristic();

    public abstract void sendCommand();

    /**
     * Reports error code 1 with the command's name as the message, then releases the command; the
     * return value is always false.
     */
    public boolean handleTimeout() {
        // error code 1: command timed out
        if (this.callback != null)
            this.callback.onError(this, 1, this.getName() + "");
        this.release();//释放资源
        return false;
    }

    public void handleUnsupported() {
        // This reports completion rather than an error, so a CommandSequence moves on to its next
        // child.
        this.cancelTimeout();
        if (this.callback != null)
            this.callback.onComplete(BleCommand.this);
    }

    //================================= gatt callback ==========================================================================================

    public boolean onRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // The four GATT hooks return false by default; the overrides shown return true once they
        // have handled the event.
        return false;
    }

    public boolean onWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        return false;
    }

    public boolean onNotify(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        return false;
    }

    public boolean onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        return false;
    }

    public BleCommand getCurrent() {
        // CommandSequence overrides this to return the child that is running.
        return this;
    }

    /**
     * The error codes produced here are 1 for a timeout and 4 for a rejected firmware block.
     */
    public interface Callback {
        public void onComplete(BleCommand cmd);

        public void onError(BleCommand cmd, int error, String msg);
    }

    public void log(String msg) {
        Log.d("BleCommand", msg);
    }
}
