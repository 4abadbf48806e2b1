/*
 * Manages one Bluetooth LE GATT connection to a beacon, from connecting through an initialization
 * sequence, and then runs read, write, custom-write and firmware command sequences chosen by the
 * protocol version (V1, V2 or V3) that GattConnection detects from the discovered services.
 * Framework GATT callbacks arrive on Bluetooth binder threads and are forwarded to the single
 * active BleCommand. Command completion and connection events are posted to mHandler, whose
 * handleMessage calls the ZalvaNiaConnectionListener. Callers must call connect() and wait for
 * onConnectedState(1, 0) before readBeacon, writeBeacon or writeCharacteristicV3; earlier calls
 * only produce onError. Firmware checks and downloads run on worker threads and hand the upgrade
 * itself back to mHandler. The shared state is bluetoothGatt, bleGatt, mActiveCommand and
 * initSuccess, and it is reset by closeGatt.
 */
package com.zalvania.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zalvania.sdk.command.BleCommand;
import com.zalvania.sdk.command.CommandSequence;
import com.zalvania.sdk.command.GattConnection;
import com.zalvania.sdk.command.setting.AdvIntervalCommand;
import com.zalvania.sdk.command.setting.AutoSleepCommand;
import com.zalvania.sdk.command.setting.BatteryCommand;
import com.zalvania.sdk.command.setting.BatteryIntervalCommand;
import com.zalvania.sdk.command.setting.DeviceModeCommand;
import com.zalvania.sdk.command.setting.FirmwarePrepareCommand;
import com.zalvania.sdk.command.setting.FirmwareUpdateCommand;
import com.zalvania.sdk.command.setting.HardwareCommand;
import com.zalvania.sdk.command.setting.KeyAuthCommand;
import com.zalvania.sdk.command.setting.LightIntervalCommand;
import com.zalvania.sdk.command.setting.MajorCommand;
import com.zalvania.sdk.command.setting.MeasuredPowerCommand;
import com.zalvania.sdk.command.setting.MinorCommand;
import com.zalvania.sdk.command.setting.NameCommand;
import com.zalvania.sdk.command.setting.TemperatureCommand;
import com.zalvania.sdk.command.setting.TemperatureIntervalCommand;
import com.zalvania.sdk.command.setting.TxPowerCommand;
import com.zalvania.sdk.command.setting.UuidCommand;
import com.zalvania.sdk.command.setting.WriteAdvIntervalCommand;
import com.zalvania.sdk.command.setting.WriteAppKeyCommand;
import com.zalvania.sdk.command.setting.WriteAutoSleepCommand;
import com.zalvania.sdk.command.setting.WriteBatteryIntervalCommand;
import com.zalvania.sdk.command.setting.WriteDeviceModeCommand;
import com.zalvania.sdk.command.setting.WriteLightIntervalCommand;
import com.zalvania.sdk.command.setting.WriteMajorCommand;
import com.zalvania.sdk.command.setting.WriteMeasuredPowerCommand;
import com.zalvania.sdk.command.setting.WriteMinorCommand;
import com.zalvania.sdk.command.setting.WriteNameCommand;
import com.zalvania.sdk.command.setting.WriteTemperatureIntervalCommand;
import com.zalvania.sdk.command.setting.WriteTxPowerCommand;
import com.zalvania.sdk.command.setting.WriteUuidCommand;
import com.zalvania.sdk.command.v2.AppKeyAuthCommand;
import com.zalvania.sdk.command.v2.FirmwareStartCommand;
import com.zalvania.sdk.command.v2.FirmwareTransferCommand;
import com.zalvania.sdk.command.v2.ReadBatteryCommand;
import com.zalvania.sdk.command.v2.ReadDeviceInfoCommand;
import com.zalvania.sdk.command.v2.ReadIBeaconCommand;
import com.zalvania.sdk.command.v2.ReadNameCommand;
import com.zalvania.sdk.command.v2.ReadParamsCommand;
import com.zalvania.sdk.command.v2.ReadUrlCommand;
import com.zalvania.sdk.command.v2.UpdateAppKeyCommand;
import com.zalvania.sdk.command.v2.UpdateIBeaconCommand;
import com.zalvania.sdk.command.v2.UpdateNameCommand;
import com.zalvania.sdk.command.v2.UpdateParamsCommand;
import com.zalvania.sdk.command.v2.UpdateUrlCommand;
import com.zalvania.sdk.command2.GetWifiHotspotCommand;
import com.zalvania.sdk.command2.AutoReconnectQuery;
import com.zalvania.sdk.command2.BaseKeyCommand;
import com.zalvania.sdk.command2.BatteryTemperatureQuery;
import com.zalvania.sdk.command2.DeviceTypeQuery;
import com.zalvania.sdk.command2.EddyStoneUrlQuery;
import com.zalvania.sdk.command2.WriteFirmwareTailCommand;
import com.zalvania.sdk.command.v3.FirmwareDoneCommand;
import com.zalvania.sdk.command2.WriteFirmwareHeadCommand;
import com.zalvania.sdk.command2.WriteFirmwareDataCommand;
import com.zalvania.sdk.command2.IntervalQuery;
import com.zalvania.sdk.command2.MajorMinor2Query;
import com.zalvania.sdk.command2.MajorMinor3Query;
import com.zalvania.sdk.command2.MajorMinorQuery;
import com.zalvania.sdk.command2.MeasuredPowerQuery;
import com.zalvania.sdk.command2.GetDeviceModeCommand;
import com.zalvania.sdk.command2.DeviceNameQuery;
import com.zalvania.sdk.command2.NetworkModeQuery;
import com.zalvania.sdk.command2.SendPacketsCommand;
import com.zalvania.sdk.command.v3.SetAdvIntervalCommand;
import com.zalvania.sdk.command.v3.SetApConfigCommand;
import com.zalvania.sdk.command.v3.SetEddystoneUrlCommand;
import com.zalvania.sdk.command.v3.SetMajorMinor2Command;
import com.zalvania.sdk.command2.SetMajorMinor3Command;
import com.zalvania.sdk.command.v3.SetMajorMinorCommand;
import com.zalvania.sdk.command2.SetMeasuredPowerCommand;
import com.zalvania.sdk.command.v3.SetModeCommand;
import com.zalvania.sdk.command.v3.SetNameCommand;
import com.zalvania.sdk.command2.SetNetModeCommand;
import com.zalvania.sdk.command2.SetNetRestartCommand;
import com.zalvania.sdk.command2.SetTempBatteryIntervalCommand;
import com.zalvania.sdk.command2.SetTxPowerCommand;
import com.zalvania.sdk.command2.SetUserDataCommand;
import com.zalvania.sdk.command.v3.SetUuid2Command;
import com.zalvania.sdk.command.v3.SetUuid3Command;
import com.zalvania.sdk.command.v3.SetUuidCommand;
import com.zalvania.sdk.command2.SetWifiConnectCommand;
import com.zalvania.sdk.command2.SetWifiIpCommand;
import com.zalvania.sdk.command.v3.StatusQuery;
import com.zalvania.sdk.command2.TxPowerQuery;
import com.zalvania.sdk.command2.UserDataQuery;
import com.zalvania.sdk.command2.Uuid2Query;
import com.zalvania.sdk.command2.Uuid3Query;
import com.zalvania.sdk.command2.Uuid1Query;
import com.zalvania.sdk.command2.VerifyAppKeyCommand;
import com.zalvania.sdk.command2.WifiParamsQuery;
import com.zalvania.sdk.command2.WriteCharacteristicCommand;
import com.zalvania.sdk.callback.ZalvaNiaConnectionListener;
import com.zalvania.sdk.callback.ZalvaNiaFirmWareUpdateListener;
import com.zalvania.sdk.callback.ZalvaNiaUpdateListener;
import com.zalvania.sdk.callback.WriteCallback;
import com.zalvania.sdk.net.BRTHttpRequest;
import com.zalvania.sdk.utils.L;
import com.zalvania.sdk.utils.StorageUtils;
import com.zalvania.sdk.utils.Util;
import com.zalvania.sdk.utils.UtilFile;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.codec.binary.Hex;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ZalvaNiaConnectionV2 {
    /**
     * Tag used by logDebug for every Log.d line this class writes.
     */
    public static final String DEBUG_TAG = "BRTBeaconConnectionV2";

    /**
     * What-codes for messages posted to mHandler. GATT and command callbacks turn their events
     * into these messages so that handleMessage makes the listener calls in one place; the values
     * only need to differ from one another.
     */
    public static final int BLE_CONNECT_TIMEOUT = 100;
    public static final int BLE_CONNECT_SUCCESS = 101;
    public static final int BLE_CONNECT_ERROR = 102;
    public static final int BLE_DISCONNECT = 103;
    public static final int BLE_RECONNECT = 104;
    public static final int BLE_CONNECT_INIT_SUCCESS = 105;
    public static final int BLE_INVALID_DEVICE = 110;
    /**
     * Carry command results: a completed command travels as msg.obj, and an error message string
     * travels as msg.obj with BLE_COMMAND_ERROR.
     */
    public static final int BLE_COMMAND_SUCCESS = 201;
    public static final int BLE_COMMAND_ERROR = 202;
    /**
     * One 15 000 ms budget, armed in connectGatt and cleared only by BLE_CONNECT_INIT_SUCCESS or
     * closeGatt. It therefore covers link setup, service discovery and the whole init sequence,
     * not only the radio connection.
     */
    public static final int TIMEOUT_MS = 15000;
    public static final int BLE_VERIFY_SUCCESS = 200;
    /**
     * Fixed in the constructor from the beacon's device mode (any value other than 0). When true,
     * V2 and V3 devices get a key verification step appended to the init sequence; V1 gets one
     * regardless.
     */
    private boolean needCheckAppKey = false;
    /**
     * Becomes true only when the init sequence tagged -1 completes, and is reset by closeGatt. The
     * read and write entry points refuse to run while it is false, even when bluetoothGatt already
     * exists.
     */
    private boolean initSuccess = false;
    /**
     * Key sent for verification during initialization. initAPPKEY replaces it with a stored value
     * that has exactly 32 characters, and setAppKey replaces it at any time. It is read only when
     * BLE_CONNECT_SUCCESS builds the init commands, so a change takes effect on the next
     * connection.
     */
    private String APPKEY = "00000000000000000000000000000000";
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Non-null from the moment connectGatt is issued until closeGatt. connect and isConnected test
     * it, and GATT callbacks carrying any other BluetoothGatt instance are treated as stale.
     */
    private BluetoothGatt bluetoothGatt;
    private BluetoothDevice bluetoothDevice;
    /**
     * Built in processServicesDiscovered from the discovered services. Its getVersion() selects
     * the command family for every operation. It is null before discovery and after closeGatt.
     */
    private GattConnection bleGatt;
    /**
     * The one command whose GATT callbacks are forwarded. execute sets it, and the success, error
     * and disconnect handler cases clear it. closeGatt releases it but keeps the reference, which
     * BLE_DISCONNECT relies on to see whether key verification was running when the link dropped.
     */
    private BleCommand mActiveCommand;
    private Context mContext;
    private IBle iBle;
    private ZalvaNiaConnectionListener mListener;
    private ZalvaNia mBeacon;
    private LinkedList<BleCommand> mCommandList = new LinkedList<>();
    /**
     * When true, the V3 read sequence also queries network mode, auto-reconnect, Wi-Fi parameters
     * and hotspot settings.
     */
    private boolean readExt = false;

    /**
     * Resolves the BluetoothDevice from the beacon's MAC address right away but does not connect;
     * connect() starts the link. needCheckAppKey is fixed here from the beacon's current device
     * mode, so a mode written later changes verification only for a new instance.
     */
    public ZalvaNiaConnectionV2(Context context, IBle iBle, ZalvaNia beacon, ZalvaNiaConnectionListener listener) {
        mContext = context;
        this.iBle = iBle;
        mBeacon = beacon;
        mListener = listener;
        needCheckAppKey = beacon.getDeviceMode() != 0;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        bluetoothDevice = bluetoothAdapter.getRemoteDevice(beacon.getMacAddress());
        initAPPKEY();
    }

    /**
     * Posts a delayed BLE_CONNECT_TIMEOUT. Any later removeMessages(BLE_CONNECT_TIMEOUT) or
     * removeCallbacksAndMessages(null) cancels it.
     */
    private void startConnectTimeOutCheck() {
        mHandler.sendMessageDelayed(mHandler.obtainMessage(BLE_CONNECT_TIMEOUT), TIMEOUT_MS);
    }

    private void stopConnectTimeOutCheck() {
        mHandler.removeMessages(BLE_CONNECT_TIMEOUT);
    }

    /**
     * The stored key is accepted only if it is non-empty and exactly 32 characters long; otherwise
     * the current APPKEY stays. For example, a stored 31-character string is ignored.
     */
    private void initAPPKEY() {
        SharedPreferences preferences = mContext.getSharedPreferences(
                "BRTBEACONMANAGER", Context.MODE_PRIVATE);
        String brtappkey = preferences.getString("APPKEY", null);
        if (!TextUtils.isEmpty(brtappkey) && brtappkey.length() == 32) {
            APPKEY = brtappkey;
        }
    }

    /**
     * Clears the active command and arms the timeout before connecting with autoConnect false, so
     * an attempt that never reports back ends in BLE_CONNECT_TIMEOUT. If connectGatt returns null,
     * the timeout is cancelled and BLE_CONNECT_ERROR is posted instead, leaving bluetoothGatt null
     * so connect can be called again.
     */
    private synchronized void connectGatt() {
        mActiveCommand = null;
        startConnectTimeOutCheck();
        bluetoothGatt = bluetoothDevice.connectGatt(mContext, false,
                bluetoothGattCallback);
        if (bluetoothGatt == null) {
            stopConnectTimeOutCheck();
            mHandler.sendMessage(mHandler.obtainMessage(BLE_CONNECT_ERROR,
                    "蓝牙关闭或当前设备不支持BLE!"));
        }
    }

    /**
     * Closes the link and resets the per-connection state. removeCallbacksAndMessages(null) drops
     * every pending handler message, including the timeout, undelivered command results and posted
     * runnables. Code that must still notify the listener therefore posts its message after
     * calling this, as onError and processConnectionStateChange do.
     */
    private synchronized void closeGatt() {
        initSuccess = false;
        bleGatt = null;

        if (mActiveCommand != null) {
            mActiveCommand.release();
        }
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
        mHandler.removeCallbacksAndMessages(null);
    }

    private BluetoothGatt getBluetoothGatt() {
        return bluetoothGatt;
    }

    /**
     * initSuccess is written on the handler thread and read from whatever thread calls the public
     * methods, hence the synchronized accessors.
     */
    private synchronized void setInitSuccess(boolean initSuccess) {
        this.initSuccess = initSuccess;
    }

    private synchronized boolean getInitSuccess() {
        return this.initSuccess;
    }

    /**
     * @Description: 连接目标设备
     */
    public void connect() {
        // Does nothing while a BluetoothGatt exists, so a second call during an attempt or on an
        // open link neither reconnects nor notifies. Call disconnect first to force a new attempt.
        if (getBluetoothGatt() == null) {
            connectGatt();
        }
    }

    /**
     * @Description: 断开和设备的连接
     */
    public void disconnect() {
        // Closes at once without waiting for a disconnection callback. Because closeGatt drops
        // pending handler messages, results queued before this call are not delivered.
        closeGatt();
    }

    /**
     * @return boolean 是否已经连接
     * @Description: 判断是否连接上目标设备，并不表示已经初始化完毕
     */
    public boolean isConnected() {
        // True from the moment connectGatt is issued, before the link is actually up.
        // onConnectedState(1, 0) is the signal that initialization finished.
        return getBluetoothGatt() != null;
    }

    public Version getVersion() {
        // Reports UNKNOWN until services are discovered and again after closeGatt.
        return (bleGatt == null) ? Version.UNKNOWN : bleGatt.getVersion();
    }

    public boolean isReadExt() {
        return readExt;
    }

    public void setReadExt(boolean readExt) {
        this.readExt = readExt;
    }

    /**
     * @Description: 从设备读取配置参数
     */
    public void readBeacon() {
        // Rejects the call with code-0 errors when there is no link or initialization is
        // unfinished. Each version branch then builds a fixed list of read queries, which fill the
        // beacon object passed to setBeacon. The list is wrapped in a CommandSequence tagged -10,
        // so completion reaches the listener as onBeaconRead.
        if (getBluetoothGatt() == null) {
            if (mListener != null) {
                mListener.onError(new BRTThrowable("请连接设备后重试!", 0));
            }
            return;
        }
        if (!getInitSuccess()) {
            if (mListener != null) {
                mListener.onError(new BRTThrowable("设备连接中,请稍后重试!", 0));
            }
            return;
        }

        if (bleGatt.getVersion() == Version.V1) {
            List<BleCommand> commandList = new ArrayList<>();
            commandList.add(new HardwareCommand());
            commandList.add(new NameCommand());
            commandList.add(new UuidCommand());
            commandList.add(new MajorCommand());
            commandList.add(new MinorCommand());
            commandList.add(new BatteryCommand());
            commandList.add(new TemperatureCommand());
            commandList
                    .add(new BatteryIntervalCommand());
            commandList
                    .add(new TemperatureIntervalCommand());
            commandList.add(new LightIntervalCommand());
            commandList.add(new TxPowerCommand());
            commandList.add(new MeasuredPowerCommand());
            commandList
                    .add(new AdvIntervalCommand());
            commandList
                    .add(new AutoSleepCommand());
            commandList
                    .add(new DeviceModeCommand());
            // The list always has at least one element here, so toArray returns a fresh array
            // sized to the list rather than filling the one-slot argument.
            CommandSequence commands = new CommandSequence(
                    commandList.toArray(new BleCommand[1]));
            commands.setBeacon(mBeacon);
            // Tag -10 is how BLE_COMMAND_SUCCESS recognizes a finished read and calls onBeaconRead
            // with command.getBeacon().
            commands.setTag(-10);
            execute(commands);
        } else if (bleGatt.getVersion() == Version.V2) {
            List<BleCommand> commandList = new ArrayList<>();
            commandList.add(new ReadDeviceInfoCommand());
            commandList.add(new ReadNameCommand());
            commandList.add(new ReadParamsCommand());
            commandList.add(new ReadUrlCommand());
            commandList.add(new ReadIBeaconCommand());
            commandList.add(new ReadBatteryCommand());
            CommandSequence commands = new CommandSequence(
                    commandList.toArray(new BleCommand[1]));
            commands.setBeacon(mBeacon);
            commands.setTag(-10);
            execute(commands);
        } else if (bleGatt.getVersion() == Version.V3) {
            List<BleCommand> commandList = new ArrayList<>();
            commandList.add(new DeviceTypeQuery());
            commandList.add(new DeviceNameQuery());
            commandList.add(new GetDeviceModeCommand());
            commandList.add(new Uuid1Query());
            commandList.add(new MajorMinorQuery());
            commandList.add(new Uuid2Query());
            commandList.add(new MajorMinor2Query());
            commandList.add(new Uuid3Query());
            commandList.add(new MajorMinor3Query());
            commandList.add(new BatteryTemperatureQuery());
            commandList.add(new TxPowerQuery());
            commandList.add(new MeasuredPowerQuery());
            commandList.add(new IntervalQuery());
            commandList.add(new EddyStoneUrlQuery());
            commandList.add(new UserDataQuery());
            commandList.add(new StatusQuery());
            // The extended queries are appended only if setReadExt(true) was called before this
            // read.
            if (readExt) {
                commandList.add(new NetworkModeQuery());
                commandList.add(new AutoReconnectQuery());
                commandList.add(new WifiParamsQuery());
                commandList.add(new GetWifiHotspotCommand());
            }
            CommandSequence commands = new CommandSequence(commandList.toArray(new BleCommand[1]));
            commands.setBeacon(mBeacon);
            commands.setTag(-10);
            execute(commands);
        } else {
            // Any other version ends in an onError instead of device traffic.
            if (mListener != null) {
                mListener.onError(new BRTThrowable("不支持该设备的配置操作!", 0));
            }
        }
    }

    /**
     * @Description: 写入配置参数
     */
    public void writeBeacon(ZalvaNiaConfig config) {
        // Applies the same connection and init guards as readBeacon and also rejects a null
        // config. -10000 marks a numeric field as not set: unset fields produce no command or are
        // filled from mBeacon. If nothing was set, onBeaconWrite(mBeacon, 3) is reported without
        // any GATT traffic; otherwise one sequence tagged -11 runs and reports the same code 3 on
        // completion.
        if (getBluetoothGatt() == null) {
            if (mListener != null) {
                mListener.onError(new BRTThrowable("请连接设备后重试!", 0));
            }
            return;
        }
        if (!getInitSuccess()) {
            if (mListener != null) {
                mListener.onError(new BRTThrowable("设备连接中,请稍后重试!", 0));
            }
            return;
        }

        if (config == null) {
            if (mListener != null) {
                mListener.onError(new BRTThrowable("配置参数对象不能为空!", 0));
            }
            return;
        }

        // V1 writes each field with its own command, so only set fields are sent: non-null
        // strings, numbers other than -10000, a non-default tx power level and a non-empty key.
        // The order of additions is the order the device receives them.
        if (bleGatt.getVersion() == Version.V1) {
            List<BleCommand> commandList = new ArrayList<>();
            String name = config.getName();
            if (name != null) {
                commandList.add(new WriteNameCommand(name));
            }

            String uuid = config.getUuid();
            if (uuid != null) {
                commandList.add(new WriteUuidCommand(uuid));
            }

            int major = config.getMajor();
            if (major != -10000) {
                commandList.add(new WriteMajorCommand(major));
            }

            int minor = config.getMinor();
            if (minor != -10000) {
                commandList.add(new WriteMinorCommand(minor));
            }

            int msPower = config.getMeasuredPower();
            if (msPower != -10000) {
                commandList.add(new WriteMeasuredPowerCommand(msPower));
            }

            ZalvaNiaPower txPower = config.getTxPower();
            // The default power level means leave unchanged; any other level is converted by
            // Util.matchTXValue before sending.
            if (txPower != ZalvaNiaPower.ZalvaNiaPowerLevel_Default) {
                commandList.add(new WriteTxPowerCommand(Util.matchTXValue(txPower)));
            }

            int advInterval = config.getAdIntervalMillis();
            if (advInterval != -10000) {
                commandList.add(new WriteAdvIntervalCommand(advInterval));
            }

            int batInterval = config
                    .getBatteryIntervalMillis();
            if (batInterval != -10000) {
                commandList.add(new WriteBatteryIntervalCommand(batInterval));
            }
            int tempInterval = config
                    .getTemperatureIntervalMillis();
            if (tempInterval != -10000) {
                commandList.add(new WriteTemperatureIntervalCommand(tempInterval));
            }
            int lightInterval = config
                    .getLightIntervalMillis();
            if (lightInterval != -10000) {
                commandList.add(new WriteLightIntervalCommand(lightInterval));
            }

            int autoSleep = config.isAutoSleepEnable();
            if (autoSleep != -10000) {
                commandList.add(new WriteAutoSleepCommand(autoSleep));
            }

            String appkey = config.getAppKey();
            if (!TextUtils.isEmpty(appkey)) {
                commandList.add(new WriteAppKeyCommand(appkey));
            }

            int deviceMode = config.getDeviceMode();
            if (deviceMode != -10000) {
                commandList.add(new WriteDeviceModeCommand(deviceMode));
            }

            // Reports success code 3 when there is nothing to write, matching the code a completed
            // write sequence reports.
            if (commandList.isEmpty()) {
                if (mListener != null) {
                    mListener.onBeaconWrite(mBeacon, 3);
                }
            } else {
                CommandSequence commands = new CommandSequence(commandList.toArray(new BleCommand[1]));
                commands.setBeacon(mBeacon);
                commands.setTag(-11);
                execute(commands);
            }
        } else if (bleGatt.getVersion() == Version.V2) {
            List<BleCommand> commandList = new ArrayList<>();
            String name = config.getName();
            if (name != null) {
                commandList.add(new UpdateNameCommand(name));
            }
            int major = config.getMajor();
            int minor = config.getMinor();
            String uuid = config.getUuid();
            // V2 sends uuid, major and minor in one command, so a partial change is completed with
            // the values last read into mBeacon. Example: the config sets only major 7 while
            // mBeacon holds minor 3, giving UpdateIBeaconCommand(beacon uuid, 7, 3). This depends
            // on readBeacon having filled mBeacon first.
            if (!(major == -10000 && minor == -10000 && uuid == null)) {
                // 部分写入时，不能传默认值
                if (major == -10000) {
                    major = mBeacon.getMajor();
                }
                if (minor == -10000) {
                    minor = mBeacon.getMinor();
                }
                if (uuid == null) {
                    uuid = mBeacon.getUuid();
                }
                commandList.add(new UpdateIBeaconCommand(uuid, major, minor));
            }

            String eddystone = config.getUrl();
            if (eddystone != null) {
                commandList.add(new UpdateUrlCommand(eddystone));
            }

            String appkey = config.getAppKey();
            if (!TextUtils.isEmpty(appkey)) {
                commandList.add(new UpdateAppKeyCommand(appkey));
            }

            int deviceMode = config.getDeviceMode();
            int autoSleep = config.isAutoSleepEnable();
            int advMode = config.getAdvMode();
            // Tx power is converted by Util.matchTXValueV3 before the unset test, so the test
            // compares the converted value with -10000.
            int txPower = Util.matchTXValueV3(config.getTxPower());
            int msPower = config.getMeasuredPower();
            int adInterval = config.getAdIntervalMillis();
            int baInterval = config.getBatteryIntervalMillis();
            int tpInterval = config.getTemperatureIntervalMillis();
            int lightInterval = config.getLightIntervalMillis();
            byte[] userData = config.getUserData();

            // All ten parameters travel in one UpdateParamsCommand. If any of them is set, the
            // rest are taken from mBeacon; if none is set, no params command is added.
            if (!(-10000 == deviceMode
                    && -10000 == autoSleep
                    && -10000 == advMode
                    && -10000 == txPower
                    && -10000 == msPower
                    && -10000 == adInterval
                    && -10000 == baInterval
                    && -10000 == tpInterval
                    && -10000 == lightInterval
                    && userData == null)) {
                if (-10000 == deviceMode) {
                    deviceMode = mBeacon.getDeviceMode();
                }
                if (-10000 == autoSleep) {
                    autoSleep = mBeacon.getAutoSleep();
                }
                if (-10000 == advMode) {
                    advMode = mBeacon.getAdvMode();
                }
                // deviceMode, autoSleep and advMode are folded into one mode value by
                // BeaconModeMapper.toV2Mode, which is the only form the params command carries.
                BeaconModeMapper.BeaconModeInfo modeInfo = new BeaconModeMapper.BeaconModeInfo();
                modeInfo.deviceMode = deviceMode;
                modeInfo.autoSleep = autoSleep;
                modeInfo.advMode = advMode;
                int mode = BeaconModeMapper.toV2Mode(modeInfo);
                if (-10000 == txPower) {
                    txPower = Util.matchTXValueV3(mBeacon.getTxPower());
                }
                if (-10000 == msPower) {
                    msPower = mBeacon.getMeasuredPower();
                }
                if (-10000 == adInterval) {
                    adInterval = mBeacon.getAdIntervalMillis();
                }
                if (-10000 == baInterval) {
                    baInterval = mBeacon.getBatteryIntervalMillis();
                }
                if (-10000 == tpInterval) {
                    tpInterval = mBeacon.getTemperatureIntervalMillis();
                }
                if (-10000 == lightInterval) {
                    lightInterval = mBeacon.getLightIntervalMillis();
                }
                if (userData == null) {
                    userData = mBeacon.getUserData();
                }
                commandList.add(new UpdateParamsCommand(mode, txPower, msPower, adInterval,
                        baInterval, tpInterval, lightInterval, userData));
            }
            if (commandList.isEmpty()) {
                if (mListener != null) {
                    mListener.onBeaconWrite(mBeacon, 3);
                }
            } else {
                CommandSequence commands = new CommandSequence(commandList.toArray(new BleCommand[1]));
                commands.setBeacon(mBeacon);
                commands.setTag(-11);
                execute(commands);
            }
        } else if (bleGatt.getVersion() == Version.V3) {
            List<BleCommand> commandList = new ArrayList<>();
            String name = config.getName();
            if (name != null) {
                commandList.add(new SetNameCommand(name));
            }
            int major = config.getMajor();
            int minor = config.getMinor();
            // Each of the three major/minor slots is filled from mBeacon the same way as in V2.
            // The UUIDs have their own commands and are written only when given.
            if (!(major == -10000 && minor == -10000)) {
                if (major == -10000) {
                    major = mBeacon.getMajor();
                }
                if (minor == -10000) {
                    minor = mBeacon.getMinor();
                }
                commandList.add(new SetMajorMinorCommand(major, minor));
            }
            String uuid = config.getUuid();
            if (uuid != null) {
                commandList.add(new SetUuidCommand(uuid));
            }
            int major2 = config.getMajor2();
            int minor2 = config.getMinor2();
            if (!(major2 == -10000 && minor2 == -10000)) {
                if (major2 == -10000) {
                    major2 = mBeacon.getMajor2();
                }
                if (minor2 == -10000) {
                    minor2 = mBeacon.getMinor2();
                }
                commandList.add(new SetMajorMinor2Command(major2, minor2));
            }
            String uuid2 = config.getUuid2();
            if (uuid2 != null) {
                commandList.add(new SetUuid2Command(uuid2));
            }
            int major3 = config.getMajor3();
            int minor3 = config.getMinor3();
            if (!(major3 == -10000 && minor3 == -10000)) {
                if (major3 == -10000) {
                    major3 = mBeacon.getMajor3();
                }
                if (minor3 == -10000) {
                    minor3 = mBeacon.getMinor3();
                }
                commandList.add(new SetMajorMinor3Command(major3, minor3));
            }
            String uuid3 = config.getUuid3();
            if (uuid3 != null) {
                commandList.add(new SetUuid3Command(uuid3));
            }

            String appkey = config.getAppKey();
            if (!TextUtils.isEmpty(appkey)) {
                commandList.add(new BaseKeyCommand(appkey));
            }

            // The six mode inputs share one SetModeCommand, so setting any of them causes the
            // others to be filled from mBeacon before mapping.
            int deviceMode = config.getDeviceMode();
            int autoSleep = config.autoSleepEnable;
            int advMode = config.getAdvMode();
            int ch37Off = config.getCh37Off();
            int ch38Off = config.getCh38Off();
            int ch39Off = config.getCh39Off();

            if (!(deviceMode == -10000 && autoSleep == -10000 && advMode == -10000 && ch37Off == -10000 && ch38Off == -10000 && ch39Off == -10000)) {
                if (-10000 == deviceMode) {
                    deviceMode = mBeacon.getDeviceMode();
                }
                if (-10000 == autoSleep) {
                    autoSleep = mBeacon.getAutoSleep();
                }
                if (-10000 == advMode) {
                    advMode = mBeacon.getAdvMode();
                }

                if (-10000 == ch37Off) {
                    ch37Off = mBeacon.getCh37Off();
                }

                if (-10000 == ch38Off) {
                    ch38Off = mBeacon.getCh38Off();
                }

                if (-10000 == ch39Off) {
                    ch39Off = mBeacon.getCh39Off();
                }

                BeaconModeMapper.BeaconModeInfo modeInfo = new BeaconModeMapper.BeaconModeInfo();
                modeInfo.deviceMode = deviceMode;
                modeInfo.autoSleep = autoSleep;
                modeInfo.advMode = advMode;
                modeInfo.ch37Off = ch37Off;
                modeInfo.ch38Off = ch38Off;
                modeInfo.ch39Off = ch39Off;
                // 2048: 设备支持单独关闭广播信道
                int mode = mBeacon.isSupport(2048) ? BeaconModeMapper.toV3ChannelMode(modeInfo) : BeaconModeMapper.toV3Mode(modeInfo);
                commandList.add(new SetModeCommand(mode));
            }
            ZalvaNiaPower txPower = config.getTxPower();
            if (txPower != ZalvaNiaPower.ZalvaNiaPowerLevel_Default) {
                commandList
                        .add(new SetTxPowerCommand(Util.matchTXV3_NEW(txPower)));
            }
            int msPower = config.getMeasuredPower();
            if (msPower != -10000) {
                commandList.add(new SetMeasuredPowerCommand(msPower));
            }
            int baInterval = config.getBatteryIntervalMillis();
            int tpInterval = config.getTemperatureIntervalMillis();
            // Unlike the mode inputs, the interval pairs are passed unfilled: setting only the
            // battery interval sends the temperature interval to the command as -10000. The same
            // holds for advInterval and aswInterval below.
            if (!(baInterval == -10000 && tpInterval == -10000)) {
                commandList.add(new SetTempBatteryIntervalCommand(
                        baInterval, tpInterval));
            }
            int advInterval = config.getAdIntervalMillis();
            int aswInterval = config.getAswIntervalMillis();
            if (!(advInterval == -10000 && aswInterval == -10000)) {
                commandList.add(new SetAdvIntervalCommand(advInterval, aswInterval));
            }
            String eddyStone = config.getUrl();
            if (eddyStone != null) {
                commandList.add(new SetEddystoneUrlCommand(eddyStone));
            }
            byte[] userData = config.getUserData();
            if (userData != null) {
                commandList.add(new SetUserDataCommand(userData));
            }
            String wifi_ssid = config.wifiSsid;
            String wifi_pass = config.wifiPassword;
            // Station credentials are written only with a non-empty SSID and a password of at
            // least 8 characters; otherwise they are skipped without any error. For example, a
            // 7-character password adds no command.
            if (!TextUtils.isEmpty(wifi_ssid) && !TextUtils.isEmpty(wifi_pass) && wifi_pass.length() >= 8) {
                commandList.add(new SetWifiConnectCommand(wifi_ssid, wifi_pass));
            }
            int netRestart = config.netRestart;
            if (netRestart != -10000) {
                commandList.add(new SetNetRestartCommand(netRestart));
            }
            int netType = config.netType;
            if (netType != -10000) {
                commandList.add(new SetNetModeCommand(netType));
            }
            int ap_enable = config.getApEnable();
            String ap_ssid = config.getApSsid();
            String ap_pass = config.getApPassword();
            // The access point settings follow the same length rule. An unset ap_enable becomes 1,
            // so supplying only an SSID and password enables the access point.
            if (!TextUtils.isEmpty(ap_ssid) && !TextUtils.isEmpty(ap_pass) && ap_pass.length() >= 8) {
                if (ap_enable == -10000) {
                    ap_enable = 1;
                }
                commandList.add(new SetApConfigCommand(ap_enable,
                        0, 3, 3, ap_ssid,
                        ap_pass));
            }
            int wifiIpType = config.wifiIpType;
            // The whole IP setup is sent as one command whenever wifiIpType is set; the address,
            // netmask, gateway, DNS and LAN fields are passed as they are, without any checks.
            if (wifiIpType != -10000) {
                commandList.add(new SetWifiIpCommand(config.wifiIpType, config.wifiIpAddress,
                        config.wifiIpNetmask, config.wifiIpGateway, config.wifiDns,
                        config.wifiLanIpAddress));
            }

            // A raw packet command is appended when cmdMsgId is set, after all setting commands,
            // so it reaches the device last.
            if (config.cmdMsgId != -10000) {
                commandList.add(new SendPacketsCommand(config.cmdMsgId, config.cmdData, config.cmdName));
            }

            if (commandList.isEmpty()) {
                if (mListener != null) {
                    mListener.onBeaconWrite(mBeacon, 3);
                }
            } else {
                CommandSequence commands = new CommandSequence(commandList.toArray(new BleCommand[1]));
                commands.setBeacon(mBeacon);
                commands.setTag(-11);
                execute(commands);
            }
        } else {
            if (mListener != null) {
                mListener.onError(new BRTThrowable("不支持该设备的写入操作!", 0));

            }
        }
    }

    /**
     * 设置APPKEY
     */
    public void setAppKey(String appkey) {
        // Unlike initAPPKEY, there is no length check here. The value is used for verification at
        // the next connection's init.
        this.APPKEY = appkey;
    }

    /**
     * @Description: 恢复出厂设置
     */
    public void setDefault() {
        // Builds a config and passes it to writeBeacon, so the same guards and version-specific
        // mapping apply; fields left unset are skipped or filled from mBeacon. Major and minor
        // come from the MAC address: for AA:BB:CC:DD:EE:FF, major is 0xCCDD (52445) and minor is
        // 0xEEFF (61183).
        ZalvaNiaConfig configBeacon = new ZalvaNiaConfig();
        configBeacon.setUuid("E2C56DB5-DFFB-48D2-B060-D0F5A71096E0");
        configBeacon.setName("DefaultTag");
        String[] macs = mBeacon.getMacAddress().split(":");
        configBeacon.setMajor(Integer.parseInt(macs[2] + macs[3], 16));
        configBeacon.setMinor(Integer.parseInt(macs[4] + macs[5], 16));
        configBeacon.setDeviceMode(0);
        configBeacon.setMeasuredPower(-65);
        configBeacon.setTxPower(ZalvaNiaPower.ZalvaNiaPowerLevelDefault);
        configBeacon.setAdIntervalMillis(800);
        configBeacon.setBatteryIntervalMillis(0);
        configBeacon.setTemperatureIntervalMillis(0);
        writeBeacon(configBeacon);
    }


    /**
     * 发送自定义命令
     */
    public void writeCharacteristicV3(byte[] value, WriteCallback writeCallback) {
        // Runs only on V3 devices. The command gets a 30 000 ms timeout and tag -12, and
        // writeCallback is handed to it; when it completes, BLE_COMMAND_SUCCESS only clears the
        // active command, because no listener branch exists for this tag.
        if (getBluetoothGatt() == null) {
            if (mListener != null) {
                mListener.onError(new BRTThrowable("请连接设备后重试!", 0));
            }
            return;
        }
        if (!getInitSuccess()) {
            if (mListener != null) {
                mListener.onError(new BRTThrowable("设备连接中,请稍后重试!", 0));
            }
            return;
        }
        if (bleGatt.getVersion() == Version.V3) {
            WriteCharacteristicCommand writeV3 = new WriteCharacteristicCommand(value, writeCallback);
            writeV3.setTimeoutMillis(30 * 1000l);
            writeV3.setTag(-12);
            execute(writeV3);
        } else {
            if (mListener != null) {
                mListener.onError(new BRTThrowable("不支持该设备的写入操作!", 0));
            }
        }
    }

    /**
     * 发送自定义命令
     */
    public void writeCharacteristicV3(byte[] value, WriteCallback writeCallback, long timeOut) {
        // Same as the overload above, except that the caller chooses the timeout in milliseconds.
        if (getBluetoothGatt() == null) {
            if (mListener != null) {
                mListener.onError(new BRTThrowable("请连接设备后重试!", 0));
            }
            return;
        }
        if (!getInitSuccess()) {
            if (mListener != null) {
                mListener.onError(new BRTThrowable("设备连接中,请稍后重试!", 0));
            }
            return;
        }
        if (bleGatt.getVersion() == Version.V3) {
            WriteCharacteristicCommand writeV3 = new WriteCharacteristicCommand(value, writeCallback);
            writeV3.setTag(-12);
            writeV3.setTimeoutMillis(timeOut);
            execute(writeV3);
        } else {
            if (mListener != null) {
                mListener.onError(new BRTThrowable("不支持该设备的写入操作!", 0));
            }
        }
    }


    /**
     * Only one command is tracked: GATT callbacks are forwarded to it alone, and a newer call
     * replaces the reference. The command runs on bleGatt, so callers check version or init state
     * first.
     */
    private void execute(BleCommand command) {
        mActiveCommand = command;
        mActiveCommand.setCallback(mCommandCallback);
        mActiveCommand.execute(bleGatt);
    }

    /***
     * 升级固件
     */
    public void updateFirmWare(FirmwareData wareData,
                               ZalvaNiaFirmWareUpdateListener listener) {
        // The version is read from bleGatt without checking initSuccess. UNKNOWN (no services yet)
        // and V1 are rejected through the listener. V3 sends head, data, tail and then done; V2
        // sends start and then transfer. Each data step receives the listener, and no tag is set
        // on these sequences.
        Version version = Version.UNKNOWN;
        if (bleGatt != null) {
            version = bleGatt.getVersion();
        }
        if (version == Version.UNKNOWN || version == Version.V1) {
            listener.onError(new BRTThrowable("不支持该设备升级！", 0));
            return;
        }
        if (version == Version.V3) {
            List<BleCommand> commandList = new ArrayList<>();
            commandList.add(new WriteFirmwareHeadCommand(wareData, listener));
            commandList.add(new WriteFirmwareDataCommand(wareData, listener));
            commandList.add(new WriteFirmwareTailCommand(wareData, listener));
            commandList.add(new FirmwareDoneCommand());
            CommandSequence commands = new CommandSequence(commandList.toArray(new BleCommand[1]));
            execute(commands);
        }

        if (version == Version.V2) {
            List<BleCommand> commandList = new ArrayList<>();
            commandList
                    .add(new FirmwareStartCommand(wareData, listener));
            commandList.add(new FirmwareTransferCommand(wareData, listener));
            CommandSequence commands = new CommandSequence(commandList.toArray(new BleCommand[1]));
            execute(commands);
        }

        if (version == Version.V1) {
            List<BleCommand> commandList = new ArrayList<>();
            commandList
                    .add(new FirmwarePrepareCommand(wareData, listener));
            commandList.add(new FirmwareUpdateCommand(wareData, listener));
            CommandSequence commands = new CommandSequence(commandList.toArray(new BleCommand[1]));
            execute(commands);
        }
    }

    /**
     * 检查固件是否需要升级
     */
    public void checkBeaconFirmWare(final ZalvaNiaUpdateListener listener) {
        // When no services are known, the listener is answered synchronously on the caller's
        // thread with needUpdate false. Otherwise a new thread posts the hardware type and
        // firmware number to the update service, and the listener runs on that worker thread, not
        // on mHandler.
        Version version = Version.UNKNOWN;
        if (bleGatt != null) {
            version = bleGatt.getVersion();
        }
        if (version == Version.UNKNOWN) {
            Hardware hardware = new Hardware();
            hardware.setNeedUpdate(false);
            listener.onFirmWareUpdate(hardware);
            return;
        }
        final Version version1 = version;
        new Thread(new Runnable() {

            @Override
            public void run() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                String type;
                if (version1 == Version.V1) {
                    // V1 sends the hardware type as a decimal string. Later versions send four hex
                    // digits, high byte first. For example, 258 is sent as "258" on V1 and as
                    // "0102" otherwise.
                    type = mBeacon.getHardwareType() + "";
                } else {
                    type = String
                            .format("%02x%02x",
                                    (byte) ((mBeacon.getHardwareType() >> 8) & 0xFF),
                                    (byte) (mBeacon.getHardwareType() & 0xFF));
                }

                params.add(new BasicNameValuePair("hardwareType", type));

                params.add(new BasicNameValuePair("firmwareNum", mBeacon
                        .getFirmwareNum() + ""));
                // Blocks the worker thread on the HTTP POST. An empty or null result leaves the
                // Hardware object with its default values.
                String result = new BRTHttpRequest(mContext)
                        .requestHttpPost(
                                "https://sdk.device-update.example/rest/version/deviceVersion",
                                params);
                Hardware hardware = new Hardware();
                if (!TextUtils.isEmpty(result)) {
                    int firmwareNum = 0;
                    String firmwareBUrl = null;
                    String firmwareAUrl = null;
                    // Each key is read only if it is present and not null. A JSONException is
                    // logged, keeping the values parsed before it while the rest stay at 0 or
                    // null.
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (!jsonObject.isNull("firmwareNum")) {
                            firmwareNum = jsonObject.getInt("firmwareNum");
                        }
                        if (!jsonObject.isNull("firmwareBUrl")) {
                            firmwareBUrl = jsonObject.getString("firmwareBUrl");
                        }
                        if (!jsonObject.isNull("firmwareAUrl")) {
                            firmwareAUrl = jsonObject.getString("firmwareAUrl");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    hardware.setFirmwareNum(firmwareNum);
                    hardware.setFirmwareAUrl(firmwareAUrl);
                    hardware.setFirmwareBUrl(firmwareBUrl);
                    hardware.setHardwareType(mBeacon.getHardwareType());
                    // needUpdate is set only when the device's number is strictly lower. For
                    // example, device 5 and server 7 gives true; equal numbers leave the default.
                    if (mBeacon.getFirmwareNum() < firmwareNum) {
                        hardware.setNeedUpdate(true);
                    }
                }
                if (listener != null) {
                    listener.onFirmWareUpdate(hardware);
                }
            }
        }).start();
    }

    /**
     * 升级固件
     */
    public void updateBeaconFirmWare(final Hardware hardware,
                                     final ZalvaNiaFirmWareUpdateListener listener) {
        // A null hardware returns without any callback. An up-to-date hardware reports error code
        // 4 on the caller's thread. Otherwise the image is fetched on a worker thread.
        if (hardware == null) {
            return;
        }
        if (!hardware.isNeedUpdate()) {
            listener.onError(new BRTThrowable("当前为最新固件，不需要更新。",
                    4));
        } else {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    byte[] firmwareBytes;

                    // An even firmwareNum selects the B image and an odd one selects the A image;
                    // for example, 12 uses getFirmwareBUrl and 13 uses getFirmwareAUrl. A local
                    // copy under the StorageUtils data path is read when UtilFile.exitesFile finds
                    // it; otherwise the image is downloaded from the URL.
                    if (hardware.getFirmwareNum() % 2 == 0) {
                        L.d("B");
                        if (UtilFile.exitesFile(mContext,
                                hardware.getFirmwareBUrl())) {
                            firmwareBytes = UtilFile.file2Byte(StorageUtils
                                    .getDataPath(mContext,
                                            hardware.getFirmwareBUrl())
                                    .getPath());
                            L.d("B=exitesFile");
                        } else {
                            L.d("B=not exitesFile");
                            firmwareBytes = UtilFile.url2Byte(mContext,
                                    hardware.getFirmwareBUrl());
                        }
                    } else {
                        L.d("A");
                        if (UtilFile.exitesFile(mContext,
                                hardware.getFirmwareAUrl())) {
                            firmwareBytes = UtilFile.file2Byte(StorageUtils
                                    .getDataPath(mContext,
                                            hardware.getFirmwareAUrl())
                                    .getPath());
                            L.d("A=exitesFile");
                        } else {
                            L.d("A=not exitesFile");
                            firmwareBytes = UtilFile.url2Byte(mContext,
                                    hardware.getFirmwareAUrl());
                        }
                    }
                    if (firmwareBytes != null) {
                        System.out.println("固件长度：" + firmwareBytes.length);
                    }
                    // A missing image reports error 1002 from the worker thread, and no command is
                    // started.
                    if (firmwareBytes == null) {
                        if (listener != null) {
                            listener.onError(new BRTThrowable("下载固件失败", 1002));
                        }
                        return;
                    }
                    // The version is read after the download, so wareType reflects the connection
                    // at that moment: 3, 2 or 1 for V3, V2 or V1, and 0 otherwise.
                    Version version = Version.UNKNOWN;
                    if (bleGatt != null) {
                        version = bleGatt.getVersion();
                    }
                    int wareType = 0;
                    if (version == Version.V3) {
                        wareType = 3;
                    } else if (version == Version.V2) {
                        wareType = 2;
                    } else if (version == Version.V1) {
                        wareType = 1;
                    }

                    final FirmwareData wareData = new FirmwareData();
                    wareData.setWareType(wareType);
                    wareData.setData(firmwareBytes);
                    wareData.setHardwareType(hardware.getHardwareType());
                    wareData.setFirmwareNum(hardware.getFirmwareNum());
                    // Posted to mHandler so the firmware commands start on the handler's thread
                    // instead of the download thread. A closeGatt before delivery removes this
                    // runnable along with every other pending message.
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            updateFirmWare(wareData, listener);
                        }
                    });
                }
            }).start();
        }
    }


    /**
     * Turns command results into handler messages. The completion of the init sequence (tag -1)
     * becomes BLE_CONNECT_INIT_SUCCESS; every other completion becomes BLE_COMMAND_SUCCESS with
     * the command as msg.obj.
     */
    private BleCommand.Callback mCommandCallback = new BleCommand.Callback() {

        @Override
        public void onComplete(BleCommand command) {
            if (command.getTag() == -1) {
                mHandler.sendMessage(mHandler
                        .obtainMessage(BLE_CONNECT_INIT_SUCCESS, command));
            } else {
                mHandler.sendMessage(mHandler.obtainMessage(BLE_COMMAND_SUCCESS,
                        command));
            }
        }

        @Override
        public void onError(BleCommand command, int code, String msg) {
            logDebug(msg);
            // Errors from commands that are no longer active are only logged. For code 1 the link
            // is closed first, then the error is posted, then BLE_DISCONNECT with status -8
            // follows 500 ms later. Because BLE_COMMAND_ERROR clears mActiveCommand first, that
            // disconnect reports -8 rather than 19.
            if (command == mActiveCommand) {
                if (code == 1) {
                    closeGatt();
                }
                mHandler.sendMessage(mHandler.obtainMessage(BLE_COMMAND_ERROR,
                        msg));
                if (code == 1) {
                    mHandler.sendMessageDelayed(
                            mHandler.obtainMessage(BLE_DISCONNECT, -8, 0), 500);
                }
            }
        }
    };

    /**
     * Runs on Bluetooth binder threads. Each override forwards the event to the active command
     * and, except for descriptor writes, directly to the listener, without going through mHandler.
     */
    @SuppressWarnings("deprecation")
    private BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            processConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            processServicesDiscovered(gatt, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            // The one-byte substitute exists only for the hex log line; the active command
            // receives the descriptor unchanged.
            byte[] data = descriptor.getValue();
            if (data == null) {
                data = new byte[1];
            }
            System.out
                    .println("onDescriptorWrite: " + new String(Hex.encodeHex(data)));
            if (mActiveCommand != null) {
                mActiveCommand.onDescriptorWrite(gatt, descriptor, status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            // The one-byte substitute is used only for logging; the listener still receives
            // characteristic.getValue(), which may be null.
            byte[] data = characteristic.getValue();
            if (data == null) {
                data = new byte[1];
            }
            System.out.println("onCharacteristicRead: " + status + " dataHex: "
                    + new String(Hex.encodeHex(data)));
            if (mActiveCommand != null) {
                mActiveCommand.onRead(gatt, characteristic, status);
            }
            // The listener sees every read, including reads issued by commands, on the binder
            // thread.
            if (mListener != null) {
                mListener.onCharacteristicRead(characteristic.getUuid()
                        .toString(), status, characteristic.getValue());
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            byte[] data = characteristic.getValue();
            if (data == null) {
                data = new byte[1];
            }
            System.out.println("onCharacteristicWrite: " + status + " dataHex: "
                    + new String(Hex.encodeHex(data)));
            if (mActiveCommand != null) {
                mActiveCommand.onWrite(gatt, characteristic, status);
            }
            if (mListener != null) {
                mListener.onCharacteristicWrite(characteristic.getUuid()
                        .toString(), status, characteristic.getValue());
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            byte[] data = characteristic.getValue();
            if (data == null) {
                data = new byte[1];
            }
            System.out.println("onCharacteristicChanged: "
                    + new String(Hex.encodeHex(data)));
            if (mActiveCommand != null) {
                mActiveCommand.onNotify(gatt, characteristic);
            }
            if (mListener != null) {
                // Notifications carry no GATT status, so 0 is passed.
                mListener.onCharacteristicChanged(characteristic.getUuid()
                        .toString(), 0, characteristic.getValue());
            }
        }

    };

    private synchronized void processConnectionStateChange(BluetoothGatt gatt,
                                                           int status, int newState) {
        // Callbacks from a BluetoothGatt that is no longer the current one, such as one from an
        // earlier attempt, are closed and ignored so they cannot disturb the current connection.
        if (gatt != getBluetoothGatt()) {
            gatt.close();
            return;
        }
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            // 这里只是已经与设备建立了连接
            logDebug("查找远程设备服务!");
            // Only the link is up at this point; the result of discovery arrives in
            // onServicesDiscovered.
            gatt.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            logDebug("设备连接中断!");
            // The status is chosen before closeGatt resets initSuccess: 129 if the link dropped
            // before initialization finished, -1 if after. The message is posted after closeGatt
            // and delayed 500 ms, so the cleanup does not remove it.
            int backStatus = 129;// 连接错误码
            if (initSuccess) {
                backStatus = -1;
            }
            closeGatt();
            mHandler.sendMessageDelayed(mHandler.obtainMessage(BLE_DISCONNECT,
                    backStatus, 0), 500);
        }
    }

    private synchronized void processServicesDiscovered(BluetoothGatt gatt,
                                                        int status) {
        if (gatt != getBluetoothGatt()) {
            gatt.close();
            return;
        }
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // GattConnection derives the version from the discovered services. UNKNOWN closes the
            // link as invalid device 101, and a failed discovery closes it as 100.
            bleGatt = new GattConnection(mBeacon, gatt);
            if (bleGatt.getVersion() == Version.UNKNOWN) {
                logDebug("目标设备不支持后续操作!");
                onInvalidDevice(101, "目标设备不支持后续操作!");
                return;
            }
            mHandler.sendMessage(mHandler.obtainMessage(BLE_CONNECT_SUCCESS));
        } else {
            logDebug("无法获取设备的服务接口!");
            onInvalidDevice(100, "无法获取该设备的服务接口!");
        }
    }

    /**
     * Closes first, then posts, so the removeCallbacksAndMessages in closeGatt cannot drop this
     * message. The error id travels in arg1 and the text in obj.
     */
    private void onInvalidDevice(int errid, String msg) {
        closeGatt();
        mHandler.sendMessage(mHandler.obtainMessage(BLE_INVALID_DEVICE, errid,
                0, msg));
    }

    private void logDebug(String msg) {
        Log.d(DEBUG_TAG, msg);
    }

    @SuppressWarnings("deprecation")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Reports state 2 with status -1; the connection attempt is abandoned and connect
                // can be called again.
                case BLE_CONNECT_TIMEOUT:
                    logDebug("连接设备超时!");
                    // 清空所有Beacon命令队列
                    mHandler.removeCallbacksAndMessages(null);
                    // 断开连接
                    closeGatt();
                    if (mListener != null) {
                        mListener.onConnectedState(2, -1);
                    }
                    break;
                case BLE_CONNECT_INIT_SUCCESS:
                    // Stops the connection timeout and unlocks the read and write entry points
                    // before the listener hears state 1.
                    mHandler.removeMessages(BLE_CONNECT_TIMEOUT);
                    setInitSuccess(true);
                    if (mListener != null) {
                        mListener.onConnectedState(1, 0);
                    }
                    break;
                // The version-specific init commands come from bleGatt. Key verification is tagged
                // -2 so that a disconnect during it can be reported as 19. V2 and V3 add it only
                // when needCheckAppKey is set, while V1 always adds KeyAuthCommand with "01"
                // appended to APPKEY. The timeout stays armed until the sequence completes.
                case BLE_CONNECT_SUCCESS:
                    logDebug("目标设备设备连接成功!");
                    List<BleCommand> initCommandList = new ArrayList<>();
                    // 设备初始化相关指令, 必须初始化成功才能进行后续操作
                    initCommandList.addAll(bleGatt.createCommands());
                    // APPKEY校验
                    if (needCheckAppKey) {
                        BleCommand verifyCommand = null;
                        if (bleGatt.getVersion() == Version.V2) {
                            verifyCommand = new AppKeyAuthCommand(APPKEY);
                        } else if (bleGatt.getVersion() == Version.V3) {
                            verifyCommand = new VerifyAppKeyCommand(APPKEY);
                        }
                        if (verifyCommand != null) {
                            verifyCommand.setTag(-2);
                            initCommandList.add(verifyCommand);
                        }
                    }
                    if (bleGatt.getVersion() == Version.V1) {
                        BleCommand verifyCommand = new KeyAuthCommand(
                                APPKEY + "01");
                        verifyCommand.setTag(-2);
                        initCommandList.add(verifyCommand);
                    }
                    // With no init commands, initialization is declared finished at once.
                    if (initCommandList.isEmpty()) {
                        mHandler.sendMessage(mHandler
                                .obtainMessage(BLE_CONNECT_INIT_SUCCESS));
                    } else {
                        CommandSequence initCommand = new CommandSequence(
                                initCommandList.toArray(new BleCommand[1]));
                        // Tag -1 routes completion to BLE_CONNECT_INIT_SUCCESS and lets
                        // BLE_DISCONNECT recognize an unfinished init.
                        initCommand.setTag(-1);
                        execute(initCommand);
                    }
                    break;
                case BLE_CONNECT_ERROR:
                    logDebug("连接设备出错!");
                    // 清空所有Beacon命令队列
                    mHandler.removeCallbacksAndMessages(null);
                    if (mListener != null) {
                        // Reports state 2 with status 129 when connectGatt returned no
                        // BluetoothGatt.
                        mListener.onConnectedState(2, 129);
                    }
                    break;
                case BLE_DISCONNECT:
                    // 清空所有Beacon命令队列
                    mHandler.removeCallbacksAndMessages(null);
                    // If the link dropped while the init sequence was on its -2 verification step,
                    // the listener gets status 19 instead of arg1. Otherwise arg1 is reported:
                    // 129, -1 or -8 depending on who posted the message.
                    BleCommand cmd = mActiveCommand;
                    mActiveCommand = null;
                    if (cmd != null
                            && cmd.getTag() == -1) {
                        BleCommand initSubCmd = cmd.getCurrent();
                        if (initSubCmd != null
                                && initSubCmd.getTag() == -2) {
                            if (mListener != null) {
                                mListener
                                        .onConnectedState(2, 19);
                            }
                            break;
                        }
                    }

                    int backStatus = msg.arg1;
                    if (mListener != null) {
                        mListener
                                .onConnectedState(2, backStatus);
                    }
                    break;
                case BLE_INVALID_DEVICE:
                    logDebug("不是合法的设备!");
                    if (mListener != null) {
                        // arg1 is the id from onInvalidDevice: 100 when service discovery failed
                        // and 101 when the version is UNKNOWN.
                        mListener.onConnectedState(2, msg.arg1);
                    }
                    break;
                case BLE_COMMAND_SUCCESS:
                    // Clears the active command so GATT callbacks stop reaching it. Tag -10
                    // reports onBeaconRead, and tag -11 reports onBeaconWrite with code 3, each
                    // with the beacon the sequence carried. Other tags, such as -12 or the
                    // firmware sequences, are only logged.
                    mActiveCommand = null;
                    BleCommand command = (BleCommand) msg.obj;
                    if (command != null) {
                        if (command.getTag() == -10) {
                            System.out.println("读取配置参数成功");
                            if (mListener != null) {
                                mListener.onBeaconRead(
                                        command.getBeacon());
                            }
                        } else if (command.getTag() == -11) {
                            System.out.println("写入配置参数成功");
                            if (mListener != null) {
                                mListener.onBeaconWrite(command.getBeacon(), 3);
                            }
                        }

                    }
                    System.out.println("命令执行成功！:" + command);
                    break;
                case BLE_COMMAND_ERROR:
                    // The error text reaches the listener as a code-0 BRTThrowable. The link stays
                    // open unless the command error code was 1, in which case onError has already
                    // closed it.
                    mActiveCommand = null;
                    if (mListener != null) {
                        mListener.onError(new BRTThrowable((String) msg.obj, 0));
                    }
                    break;
                default:
                    break;
            }
        }
    };

}
