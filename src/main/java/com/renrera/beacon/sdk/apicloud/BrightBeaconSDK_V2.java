/*
 * Connects a JavaScript host to Bluetooth beacon features. Ranging runs through BeaconScanner into
 * a shared cache, region enter and exit monitoring through the AltBeacon BeaconManager, and single
 * device connections through ZalvaNiaConnectionV2; advertising and local notifications are also
 * handled. Most jsmethod calls check their arguments and answer once on their UZModuleContext with
 * success or error and true. Streaming replies (ranging lists, region events, firmware progress)
 * pass false, so the same callback keeps receiving. Connection state is shared across calls:
 * connectionV2 is set by the connect call, readBeacon by the listener once the device has been
 * read, and the write, reset, send and firmware calls need both. closeConnection clears that state
 * again. The app key replaces DEFAULTKEY only after a server check, and each new connection
 * receives the key current at that moment.
 */
package com.renrera.beacon.sdk.apicloud;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.zalvania.sdk.BRTAdvertiseData;
import com.zalvania.sdk.ZalvaNia;
import com.zalvania.sdk.ZalvaNiaConfig;
import com.zalvania.sdk.ZalvaNiaConnectionV2;
import com.zalvania.sdk.ZalvaNiaManager;
import com.zalvania.sdk.BRTThrowable;
import com.zalvania.sdk.BeaconScanner;
import com.zalvania.sdk.Hardware;
import com.zalvania.sdk.Utils;
import com.zalvania.sdk.callback.ZalvaNiaAdvertiseListener;
import com.zalvania.sdk.callback.ZalvaNiaConnectionListener;
import com.zalvania.sdk.callback.ZalvaNiaFirmWareUpdateListener;
import com.zalvania.sdk.callback.ZalvaNiaManagerListener;
import com.zalvania.sdk.callback.ZalvaNiaUpdateListener;
import com.zalvania.sdk.callback.WriteCallback;
import com.zalvania.sdk.net.BRTHttpRequest;
import com.zalvania.sdk.net.UploadBeacon;
import com.zalvania.sdk.utils.L;
import com.zalvania.sdk.utils.Util;
import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.annotation.UzJavascriptMethod;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.Region;
import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrightBeaconSDK_V2 extends UZModule {

    private static final String TAG = "BrightBeaconSDK_V2";
    private static final String DEFAULTKEY = "00000000000000000000000000000000";
    /**
     * Replaced only inside netCheckAppKey after a 200 reply; jsmethod_connectBeacon hands whatever
     * value is current to each new connection.
     */
    private String appKey = DEFAULTKEY;
    /**
     * One scanner serves the whole module; jsmethod_startRanging stops it and swaps its listener
     * before restarting, so only the latest ranging call receives updates.
     */
    private BeaconScanner scanner = new BeaconScanner();
    /**
     * Snapshot of the most recent ranging update, replaced wholesale by setCacheBeaconArray and
     * read by jsmethod_getBeacon; every access goes through the synchronized cache methods.
     */
    private List<ZalvaNia> BeaconList = new LinkedList<>();
    /**
     * Non-null from the moment jsmethod_connectBeacon creates it until closeConnection, so it also
     * refuses a second connect while the first is still being established.
     */
    private ZalvaNiaConnectionV2 connectionV2;
    /**
     * Set only when the connected device's values have been read and cleared by
     * jsmethod_disconnectBeacon; the device calls treat null here as not connected.
     */
    private ZalvaNia readBeacon;
    /**
     * Reply target shared by writeBeaconValues, resetBeacon and resetBeaconAppKey; each of them
     * overwrites it, so only the latest of these receives the write result or the disconnect
     * error.
     */
    private UZModuleContext writeModuleContext;

    /**
     * AltBeacon layout: a match on bytes 2-3, three identifiers at bytes 4-19, 20-21 and 22-23,
     * and the power byte at 24. The identifiers become Region id1, id2 and id3, which the notifier
     * below reports as uuid, major and minor.
     */
    public static final String IBEACON_FORMAT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24";

    /**
     * Lets the AltBeacon manager bind its scanning service through this module's Context; bind is
     * called in the constructor and nothing here waits for onBeaconServiceConnect.
     */
    private BeaconConsumer beaconConsumer = new BeaconConsumer() {
        @Override
        public void onBeaconServiceConnect() {

        }

        @Override
        public Context getApplicationContext() {
            return getContext().getApplicationContext();
        }

        @Override
        public void unbindService(ServiceConnection serviceConnection) {
            getContext().unbindService(serviceConnection);
        }

        @Override
        public boolean bindService(Intent intent, ServiceConnection serviceConnection, int i) {
            return getContext().bindService(intent, serviceConnection,i);
        }
    };

    /**
     * Set by jsmethod_startMonitoring and never cleared; events of all monitored regions go to
     * whichever context was stored last.
     */
    private UZModuleContext monitorModuleContext;

    /**
     * Turns region events into JSON replies with state 1 for entry and 2 for exit, plus the
     * region's identifier and whichever of uuid, major and minor it has.
     */
    private MonitorNotifier monitorNotifier = new MonitorNotifier() {
        @Override
        public void didEnterRegion(Region region) {
            Log.i(TAG,"didEnterRegion: " + region.toString());
            // Read once into a local, so the null check and the reply use the same context even if
            // the field is replaced meanwhile.
            UZModuleContext moduleContext = monitorModuleContext;
            if (moduleContext != null) {
                JSONObject result = new JSONObject();
                try {
                    result.put("identifier", region.getUniqueId());

                    result.put("status", true);

                    result.put("state", 1);
                    Identifier id1 = region.getId1();
                    Identifier id2 = region.getId2();
                    Identifier id3 = region.getId3();
                    // A null id means the region was built with that part as a wildcard, so the
                    // key is left out of the reply instead of being sent as null.
                    if (id1 != null) {
                        result.put("uuid", region.getId1().toUuid().toString() );
                    }
                    if (id2 != null) {
                        result.put("major", region.getId2().toInt());
                    }
                    if (id3 != null) {
                        result.put("minor", region.getId3().toInt());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Passes false, like the other repeated replies here, so the same callback can
                // receive later enter and exit events.
                moduleContext.success(result, false);
            }
        }

        @Override
        public void didExitRegion(Region region) {

            Log.i(TAG,"didExitRegion: " + region.toString());

            // Same reply shape as didEnterRegion except for state 2.
            UZModuleContext moduleContext = monitorModuleContext;
            Log.d(TAG,"moduleContext: " + moduleContext);
            if (moduleContext != null) {
                JSONObject result = new JSONObject();
                try {
                    result.put("identifier", region.getUniqueId());
                    result.put("status", true);
                    result.put("state", 2);
                    Identifier id1 = region.getId1();
                    Identifier id2 = region.getId2();
                    Identifier id3 = region.getId3();
                    if (id1 != null) {
                        result.put("uuid", region.getId1().toUuid().toString() );
                    }
                    if (id2 != null) {
                        result.put("major", region.getId2().toInt());
                    }
                    if (id3 != null) {
                        result.put("minor", region.getId3().toInt());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                moduleContext.success(result, false);
            }
        }

        @Override
        public void didDetermineStateForRegion(int i, Region region) {
        }
    };

    /**
     * Created on the thread that constructs the module, so runnables posted from the key-check
     * executor and from connection callbacks run on that thread's Looper.
     */
    private Handler handler = new Handler();

    /**
     * jsmethod_startAdvertising resets this to true before starting; onStartFailure sets it false
     * and stores the message that the reply then carries.
     */
    private boolean advertisingFlag = false;
    private String advertisingError = null;

    private ZalvaNiaAdvertiseListener zalvaNiaAdvertiseListener = new ZalvaNiaAdvertiseListener() {
        @Override
        public void onStartSuccess() {
            advertisingFlag = true;
        }

        @Override
        public void onStartFailure(BRTThrowable brtThrowable) {
            advertisingFlag = false;
            advertisingError = brtThrowable.getError();
        }
    };

    private UploadBeacon uploadBeacon;
    private ZalvaNiaManager beaconManager;
    /**
     * Hardware from the last successful firmware check; jsmethod_updateBeaconFirmwareWithProgress
     * uses it and closeConnection clears it.
     */
    Hardware _hardware;
    private BeaconManager altBeaconManager;

    public BrightBeaconSDK_V2(UZWebView webView) {
        super(webView);

        // UploadBeacon supplies the device id and device info sent along with the key check;
        // beaconManager serves only advertising.
        uploadBeacon = new UploadBeacon(getContext());
        beaconManager = ZalvaNiaManager.getInstance(getContext());

        // getInstanceForApplication returns one manager for the whole application. Calling
        // removeAllMonitorNotifiers before adding this instance's notifier means region events
        // reach only this module's monitorModuleContext.
        altBeaconManager = BeaconManager.getInstanceForApplication(getContext());
        altBeaconManager.getBeaconParsers().add(new BeaconParser().
                setBeaconLayout(IBEACON_FORMAT));
        altBeaconManager.removeAllMonitorNotifiers();
        altBeaconManager.addMonitorNotifier(monitorNotifier);
        altBeaconManager.bind(beaconConsumer);
    }

    /**
     * Three local checks run before any network use: exactly 32 characters, different from
     * DEFAULTKEY, and valid hex (32 hex characters give 16 bytes). A key such as
     * "0123456789abcdef0123456789ABCDEF" passes all three and goes to netCheckAppKey, which sends
     * the reply; a 31-character key fails the first check. appKey is left unchanged on every
     * failure.
     */
    @UzJavascriptMethod
    public void jsmethod_registerAppKey(UZModuleContext moduleContext) {
        String key = moduleContext.optString("key");
        JSONObject result = new JSONObject();
        if (TextUtils.isEmpty(key) || key.length() != 32) {
            try {
                result.put("code", 0);
                result.put("error", "AppKey注册失败!");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.error(null, result, true);
            return;
        }

        if (key.equals(DEFAULTKEY)) {
            try {
                result.put("code", 0);
                result.put("error", "无效的AppKey!");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.error(null, result, true);
            return;
        }
        byte[] bytes = null;
        // decodeHex throws on a character outside 0-9, a-f and A-F; bytes then stays null and the
        // third error is sent.
        try {
            bytes = Hex.decodeHex(key.toCharArray());
        } catch (DecoderException e) {
            e.printStackTrace();
        }
        if (bytes == null) {
            try {
                result.put("code", 0);
                result.put("error", "AppKey包含无效的16进制字符!");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.error(null, result, true);
            return;
        }

        netCheckAppKey(moduleContext, key);
    }

    /**
     * The blocking POST runs on a new single-thread executor, off the calling thread; the executor
     * is shut down so that its thread ends once the check is done. Replies are posted back through
     * handler. code stays -1 when the reply cannot be parsed or lacks
     * "code", which gives the fixed failure message. For any other code except 200, the server's
     * "title" becomes the error.
     */
    private void netCheckAppKey(final UZModuleContext moduleContext, final String key) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                BRTHttpRequest request = new BRTHttpRequest(mContext.getApplicationContext());
                String url = "https://sdk.vendor.example/rest/analyse/checkKey";
                List<NameValuePair> paramList = new ArrayList<>();
                paramList.add(new BasicNameValuePair("key", key));
                paramList.add(new BasicNameValuePair("udid", uploadBeacon.getDeviceID()));
                paramList.add(new BasicNameValuePair("remark", uploadBeacon.getDeviceInfo()));
                String result = request.requestHttpPost(url, paramList);
                Log.i(TAG, "result: " + result);
                int code = -1;
                String msg = "";

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    code = jsonObject.getInt("code");
                    L.i("checkKey:Code " + code);
                    if (code != 200) {
                        msg = jsonObject.getString("title");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg = "APPKEY验证失败!";
                }
                // appKey is assigned inside the posted runnable, so the change happens on the
                // handler's thread rather than on the executor thread.
                if (code == 200) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            appKey = key;
                            JSONObject object = new JSONObject();
                            try {
                                object.put("status", true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            moduleContext.success(object,true);
                        }
                    });
                } else {
                    final String finalMsg = msg;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject object = new JSONObject();
                            try {
                                object.put("status", false);
                                object.put("error", String.valueOf(finalMsg));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            moduleContext.error(object, object, true);
                        }
                    });
                }
            }
        });
        executor.shutdown();
    }

    @UzJavascriptMethod
    public void jsmethod_startRanging(final UZModuleContext moduleContext) {
        // Requires Bluetooth to be present and on. Each "uuids" entry is lowercased into an
        // ordered set, and entries that cannot be read as strings are skipped silently. A missing
        // or empty array means every beacon is sent.
        JSONObject error = new JSONObject();
        if (!checkBluetooth(moduleContext, error)) {
            moduleContext.error(null, error, true);
            return;
        }
        final Set<String> uuidSet = new LinkedHashSet<>();
        JSONArray jsonArray = moduleContext.optJSONArray("uuids");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    String uuid = jsonArray.getString(i).toLowerCase();
                    uuidSet.add(uuid);
                } catch (Exception e) {

                }
            }
        }
        // Stopping before replacing the listener cuts off the previous ranging call. Every later
        // update then refreshes the cache and sends the filtered list with false, so this callback
        // keeps receiving lists.
        scanner.stop();
        scanner.setListener(new ZalvaNiaManagerListener() {
            @Override
            public void onUpdateBeacon(ArrayList<ZalvaNia> arrayList) {
                setCacheBeaconArray(arrayList);
                // The filter compares getUuid() exactly with the lowercased entries. The cache
                // itself keeps every beacon, so jsmethod_getBeacon does not see this filter.
                JSONArray beaconArray = getCacheBeaconJSONArray(uuidSet);
                JSONObject result = new JSONObject();
                try {
                    result.put("status", true);
                    result.put("list", beaconArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                moduleContext.success(result, false);
            }

            @Override
            public void onNewBeacon(ZalvaNia zalvaNia) {

            }

            @Override
            public void onGoneBeacon(ZalvaNia zalvaNia) {

            }

            @Override
            public void onError(BRTThrowable brtThrowable) {

            }
        });
        this.scanner.start();
    }


    /**
     * 停止基站扫描
     *
     * @param moduleContext
     */
    @UzJavascriptMethod
    public void jsmethod_stopRanging(UZModuleContext moduleContext) {
        // Stopping leaves BeaconList as it was, so jsmethod_getBeacon still returns the last
        // ranging result afterwards.
        scanner.stop();
        JSONObject result = new JSONObject();
        try {
            result.put("status", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        moduleContext.success(result, true);
    }

    @UzJavascriptMethod
    public void jsmethod_getBeacon(UZModuleContext moduleContext) {
        // Returns the whole cache with no uuid filter; it is empty until a ranging update has
        // arrived and reflects only the latest one.
        JSONObject result = new JSONObject();
        try {
            JSONArray beaconArray = getCacheBeaconJSONArray(null);
            result.put("status", true);
            result.put("list", beaconArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        moduleContext.success(result, true);
    }


    /**
     * 添加一个监听区域，可对某一指定区域进行in/out监听。
     *
     * @param moduleContext
     */
    @UzJavascriptMethod
    public void jsmethod_startMonitoring(UZModuleContext moduleContext) {
        // Stored before any check, so even a call that then fails becomes the target for later
        // enter and exit events of every monitored region.
        this.monitorModuleContext = moduleContext;
        JSONObject error = new JSONObject();

        String identifier = moduleContext.optString("identifier", "").trim();
        String uuid = moduleContext.optString("uuid","").trim();
        Integer major = moduleContext.optInt("major", -1);
        Integer minor = moduleContext.optInt("minor", -1);

        // When uuid, major and minor are all absent the call returns without sending any reply.
        if (TextUtils.isEmpty(uuid) && major == -1 && minor == -1) {
            return;
        }

        if (!checkBluetooth(moduleContext, error)) {
            moduleContext.error(null, error, true);
            return;
        }

        // A uuid is required even though major and minor may be wildcards; checkUUID then requires
        // a form that UUID.fromString accepts.
        if(TextUtils.isEmpty(uuid)){
            try {
                error.put("code", 0);
                error.put("error", "未设置监听区域uuid!");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.error(null, error, true);
            return;
        }
        if(!checkUUID(moduleContext,uuid,error)){
            moduleContext.error(null, error, true);
            return;
        }

        // Only the upper bound is checked here; negative values, including the -1 default from
        // optInt, become wildcards below.
        if (major > 65535) {
            try {
                error.put("code", 0);
                error.put("error", "major值不能超过65535!");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.error(null, error, true);
            return;
        }

        if (minor > 65535) {
            try {
                error.put("code", 0);
                error.put("error", "minor值不能超过65535!");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.error(null, error, true);
            return;
        }

        Identifier region_uuid;
        final Identifier region_major;
        final Identifier region_minor;
        String region_uniqueId;

        // null means no constraint for that part: the Identifier stays null in the Region, so any
        // major or minor matches.
        if (major < 0) {
            major = null;
        }

        if (minor < 0) {
            minor = null;
        }

        // Example: uuid "A1B2C3D4-0000-1111-2222-333344445555", major 10, minor 3 and no
        // identifier give "a1b2c3d4-0000-1111-2222-333344445555_10_3". A minor without a major is
        // left out of the id but is still set on the Region.
        StringBuffer sb = new StringBuffer();

        sb.append(uuid.toLowerCase());

        if(major != null) {
            sb.append("_");
            sb.append(major);
            if(minor != null) {
                sb.append("_");
                sb.append(minor);
            }
        }

        // A caller-supplied identifier replaces the built id. jsmethod_stopMonitoring and
        // jsmethod_isMonitorRegion build the id the same way, so the same arguments address the
        // same region.
        if (TextUtils.isEmpty(identifier)) {
            region_uniqueId = sb.toString();
        } else {
            region_uniqueId = identifier;
        }

        region_uuid = Identifier.parse(uuid);
        if (major != null) {
            region_major = Identifier.fromInt(major);
        } else {
            region_major = null;
        }

        if (minor != null) {
            region_minor = Identifier.fromInt(minor);
        } else {
            region_minor = null;
        }

        final Region region = new Region(region_uniqueId, region_uuid, region_major, region_minor);

        boolean success = false;
        String errorString = null;
        // Stopping first ends any earlier monitoring of this region before it is started again; a
        // RemoteException here is only logged.
        try {
            altBeaconManager.stopMonitoringBeaconsInRegion(region);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        try {
            altBeaconManager.startMonitoringBeaconsInRegion(region);
            success = true;
        } catch (RemoteException e) {
            e.printStackTrace();
            errorString = e.getMessage();
        }
        // On success nothing is sent from here; the stored context hears from monitorNotifier
        // instead.
        if (!success) {
            try {
                error.put("code", 0);
                error.put("error", "监听失败:" + errorString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.error(null, error, true);

        }
    }

    @UzJavascriptMethod
    public void jsmethod_stopMonitoring(UZModuleContext moduleContext) {
        // Bluetooth must be on even to stop. The region is rebuilt from the arguments exactly as
        // in jsmethod_startMonitoring, so the caller must pass the same uuid, major and minor, or
        // the same identifier, used to start it. The uuid must pass checkUUID here as well, so an
        // empty one fails.
        JSONObject error = new JSONObject();
        if (!checkBluetooth(moduleContext, error)) {
            moduleContext.error(null, error, true);
            return;
        }

        String identifier = moduleContext.optString("identifier", "").trim();
        String uuid = moduleContext.optString("uuid", "").trim();
        Integer major = moduleContext.optInt("major", -1);
        Integer minor = moduleContext.optInt("minor", -1);
        int ins = moduleContext.optInt("in", 0);
        int outs = moduleContext.optInt("out", 0);

        if(!checkUUID(moduleContext,uuid,error)){
            moduleContext.error(null, error, true);
            return;
        }

        if (major > 65535) {
            try {
                error.put("code", 0);
                error.put("error", "major值不能超过65535!");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.error(null, error, true);
            return;
        }

        if (minor > 65535) {
            try {
                error.put("code", 0);
                error.put("error", "minor值不能超过65535!");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.error(null, error, true);
            return;
        }

        Identifier region_uuid;
        Identifier region_major;
        Identifier region_minor;

        String region_uniqueId;

        if (major < 0) {
            major = null;
        }

        if (minor < 0) {
            minor = null;
        }

        StringBuffer sb = new StringBuffer();

        sb.append(uuid.toLowerCase());

        if(major != null) {
            sb.append("_");
            sb.append(major);
            if(minor != null) {
                sb.append("_");
                sb.append(minor);
            }
        }

        if (TextUtils.isEmpty(identifier)) {
            region_uniqueId = sb.toString();
        } else {
            region_uniqueId = identifier;
        }

        region_uuid = Identifier.parse(uuid);
        if (major != null) {
            region_major = Identifier.fromInt(major);
        } else {
            region_major = null;
        }

        if (minor != null) {
            region_minor = Identifier.fromInt(minor);
        } else {
            region_minor = null;
        }

        Region region = new Region(region_uniqueId, region_uuid, region_major, region_minor);
        // A RemoteException is only logged, and success is sent either way.
        try {
            altBeaconManager.stopMonitoringBeaconsInRegion(region);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        JSONObject result = new JSONObject();
        try {
            result.put("status", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        moduleContext.success(result, true);
    }

    @UzJavascriptMethod
    public void jsmethod_monitorRegions(UZModuleContext moduleContext) {
        JSONObject res = new JSONObject();
        JSONArray arr = new JSONArray();
        // Lists what the AltBeacon manager reports as monitored. An exception anywhere in the loop
        // skips the remaining regions and leaves out "regions", yet status true is still sent.
        Collection<Region> regions = altBeaconManager.getMonitoredRegions();
        try {
            for (Region region : regions){
                JSONObject jsonObject = new JSONObject();

                jsonObject.put("uuid",region.getId1().toUuid().toString().toLowerCase());

                Identifier identifier_major = region.getId2();
                jsonObject.put("identifier", region.getUniqueId());
                if (identifier_major != null) {
                    jsonObject.put("major", region.getId2().toInt());
                }

                Identifier identifier_minor = region.getId3();
                if (identifier_minor != null) {
                    jsonObject.put("minor", region.getId3().toInt());
                }

                arr.put(jsonObject);
            }

            res.put("regions", arr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            res.put("status", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        moduleContext.success(res, true);
    }

    @UzJavascriptMethod
    public void jsmethod_isMonitorRegion(UZModuleContext moduleContext){
        JSONObject res = new JSONObject();
        String uuid = moduleContext.optString("uuid", "").trim();
        Integer major = moduleContext.optInt("major", -1);
        Integer minor = moduleContext.optInt("minor", -1);

        StringBuffer sb = new StringBuffer();

        sb.append(uuid.toLowerCase());

        // As in jsmethod_startMonitoring, a major or minor is appended when given (not negative).
        if(major >= 0) {
            sb.append("_");
            sb.append(major);
            if(minor >= 0) {
                sb.append("_");
                sb.append(minor);
            }
        }

        // An "identifier" argument, when present, overrides the built id. The built id is
        // lowercased, but an identifier is compared exactly as given after trimming.
        String region_uniqueId = moduleContext.optString("identifier", sb.toString()).trim();
        Collection<Region> regions = altBeaconManager.getMonitoredRegions();
        try {
            for (Region region : regions){
                // in, out and display are constant true for any match; they are not read from the
                // region.
                if (region.getUniqueId().equals(region_uniqueId) ){
                    res.put("status", true);
                    res.put("in", true);
                    res.put("out", true);
                    res.put("display",true);
                    moduleContext.success(res,true);
                    return;
                }
            }
            res.put("status", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // When no region matches, status false is sent through the error callback.
        moduleContext.error(res,res,true);
    }

    @UzJavascriptMethod
    public void jsmethod_requestStateForRegions(UZModuleContext moduleContext){
        // Always answers with an error; no region state is queried.
        JSONObject res = new JSONObject();
        try {
            res.put("status", false);
            res.put("error","Android暂不支持此功能");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        moduleContext.error(res, res, true);
    }

    @UzJavascriptMethod
    public void jsmethod_connectBeacon(final UZModuleContext moduleContext) {
        JSONObject error = new JSONObject();
        // Only one connection may exist at a time. The reply does not come from this method: the
        // listener sends success once the device has been read, or an error when the link drops or
        // fails.
        if (connectionV2 != null) {
            try {
                error.put("code", 0);
                error.put("error", "已经建立连接,请断开后重试!");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.error(null, error, true);
            return;
        }

        if (!checkBluetooth(moduleContext, error)) {
            moduleContext.error(null, error, true);
            return;
        }
        final String strMac = moduleContext.optString("mac", "").trim();
        if (TextUtils.isEmpty(strMac)) {
            try {
                error.put("code", 0);
                error.put("error", "mac不能为空");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.error(null, error, true);
            return;
        }

        // Only the mac and device mode 1 are set on the descriptor. Any exception from the
        // constructor is reported with the invalid-mac message and leaves connectionV2 null, so a
        // later connect is not blocked.
        ZalvaNia beacon = new ZalvaNia();
        beacon.setMacAddress(strMac);
        beacon.setDeviceMode(1);
        try {
            connectionV2 = new ZalvaNiaConnectionV2(getContext(), null, beacon, createBeaconConnectionListener(strMac, moduleContext));
        } catch (Exception e) {
            try {
                error.put("code", 0);
                error.put("error", "无法连接设备,请确认mac是否有效!");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            moduleContext.error(null, error, true);
            return;
        }
        // The key is set before connect, so the connection uses appKey as registered at this
        // moment.
        connectionV2.setAppKey(appKey);
        connectionV2.connect();

    }

    @UzJavascriptMethod
    public void jsmethod_disconnectBeacon(UZModuleContext moduleContext) {
        // Always replies with success: status true when a connection was closed, otherwise only
        // code 0. readBeacon is cleared in both cases.
        JSONObject result = new JSONObject();
        if (connectionV2 != null) {
            closeConnection();
            try {
                result.put("status", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                result.put("code", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        readBeacon = null;
        moduleContext.success(result, true);
    }

    @UzJavascriptMethod
    public void jsmethod_isBeaconConnected(UZModuleContext moduleContext) {
        JSONObject result = new JSONObject();
        // readBeacon is required too, so a link that is up but whose device has not yet been read
        // counts as not connected.
        boolean isConnected = connectionV2 != null && connectionV2.isConnected() && readBeacon != null;
        try {
            result.put("status", isConnected);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        moduleContext.success(result, true);
    }

    @UzJavascriptMethod
    public void jsmethod_writeBeaconValues(UZModuleContext moduleContext) {
        JSONObject result = new JSONObject();
        // Same connected test as jsmethod_isBeaconConnected.
        if (connectionV2 == null || !connectionV2.isConnected() || readBeacon == null) {
            try {
                result.put("code", 0);
                result.put("error", "设备未连接!");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.error(null, result, true);
            return;
        }
        ZalvaNiaConfig config = parserParams(moduleContext);
        if (config == null) {
            try {
                result.put("code", 0);
                result.put("error", "没有需要配置的参数");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.error(null, result, true);
            return;
        }
        // The reply arrives later through onBeaconWrite or the disconnect branch of the connection
        // listener, and both answer this field.
        writeModuleContext = moduleContext;
        connectionV2.writeBeacon(config);
    }

    @UzJavascriptMethod
    public void jsmethod_sendBeaconValue(final UZModuleContext moduleContext) {
        JSONObject result = new JSONObject();
        if (connectionV2 == null || !connectionV2.isConnected() || readBeacon == null) {
            try {
                result.put("code", 0);
                result.put("error", "设备未连接!");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.error(null, result, true);
            return;
        }
        String value = moduleContext.optString("value");
        byte[] bytes = null;
        try {
            // Odd-length or non-hex text leaves bytes null, and a missing or empty value gives no
            // bytes; both are reported with the same error.
            bytes = Hex.decodeHex(value.toCharArray());
        } catch (Exception e) {
        }
        if (bytes == null || bytes.length == 0) {
            try {
                result.put("code", 0);
                result.put("error", "参数value不能为空");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.error(null, result, true);
            return;
        }
        // This reply bypasses writeModuleContext; the callback passed here answers moduleContext
        // directly.
        connectionV2.writeCharacteristicV3(bytes, new WriteCallback() {
            @Override
            public void onCharacteristicChanged(String s, byte[] bytes) {
                JSONObject result = new JSONObject();
                try {
                    result.put("status", true);
                    // Example: reply bytes 01 03 AA BB give hex "0103aabb". Characters 2-3 are
                    // "03", so the first 6 characters, "0103aa", are sent.
                    String hex = String.valueOf(Hex.encodeHex(bytes));
                    // the second byte holds the reply length in bytes
                    result.put("data", hex.substring(0, Integer.parseInt(hex.substring(2, 4), 16) * 2));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                moduleContext.success(result, true);
            }

            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(BRTThrowable brtThrowable) {
                JSONObject result = new JSONObject();
                try {
                    result.put("code", brtThrowable.getCode());
                    result.put("error", brtThrowable.getError());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                moduleContext.error(null, result, true);
            }
        }, 45000L);
    }

    @UzJavascriptMethod
    public void jsmethod_resetBeacon(UZModuleContext moduleContext) {
        JSONObject result = new JSONObject();
        if (connectionV2 == null || !connectionV2.isConnected() || readBeacon == null) {
            try {
                result.put("code", 0);
                result.put("error", "设备未连接!");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.error(null, result, true);
            return;
        }
        // The outcome is left to the connection listener, which answers writeModuleContext on a
        // write result or on disconnect.
        writeModuleContext = moduleContext;
        connectionV2.setDefault();
    }

    @UzJavascriptMethod
    public void jsmethod_resetBeaconAppKey(UZModuleContext moduleContext) {
        JSONObject result = new JSONObject();
        if (connectionV2 == null || !connectionV2.isConnected() || readBeacon == null) {
            try {
                result.put("code", 0);
                result.put("error", "设备未连接!");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.error(null, result, true);
            return;
        }
        ZalvaNiaConfig config = new ZalvaNiaConfig();
        // deviceMode 0 is written to the device together with DEFAULTKEY.
        config.setDeviceMode(0);
        config.setAppKey(DEFAULTKEY);
        // Like jsmethod_writeBeaconValues, this is answered by the listener through
        // writeModuleContext.
        writeModuleContext = moduleContext;
        connectionV2.writeBeacon(config);
    }

    @UzJavascriptMethod
    public void jsmethod_checkBeaconFirmwareUpdate(final UZModuleContext moduleContext) {
        if (connectionV2 == null || !connectionV2.isConnected() || readBeacon == null) {
            JSONObject result = new JSONObject();
            try {
                result.put("code", 0);
                result.put("error", "设备未连接!");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.error(null, result, true);
            return;
        }
        // The check runs over the open connection. With a Hardware the reply says whether an
        // update is needed; a null Hardware is reported as an error.
        connectionV2.checkBeaconFirmWare(new ZalvaNiaUpdateListener() {
            @Override
            public void onFirmWareUpdate(Hardware hardware) {
                JSONObject result = new JSONObject();
                if (hardware == null) {
                    try {
                        result.put("code", 0);
                        result.put("error", "检查固件更新失败");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    moduleContext.error(null, result, true);
                } else {
                    // This Hardware is kept for jsmethod_updateBeaconFirmwareWithProgress, which
                    // updates using it, until the connection closes.
                    _hardware = hardware;
                    try {
                        result.put("status", true);
                        result.put("update", hardware.isNeedUpdate());
                        moduleContext.success(result, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @UzJavascriptMethod
    public void jsmethod_updateBeaconFirmwareWithProgress(final UZModuleContext moduleContext) {
        JSONObject result = new JSONObject();
        if (connectionV2 == null || !connectionV2.isConnected() || readBeacon == null) {
            try {
                result.put("code", 0);
                result.put("error", "设备未连接!");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.error(null, result, true);
            return;
        }
        // jsmethod_checkBeaconFirmwareUpdate must have delivered a Hardware first, because
        // _hardware is set only there; without it the call is refused.
        if (_hardware == null) {
            try {
                result.put("code", 0);
                result.put("error", "请先检查固件更新!");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.error(null, result, true);
            return;
        }
        // When the checked Hardware needs no update, progress 100 is sent at once and nothing is
        // written to the device.
        if (!_hardware.isNeedUpdate()) {
            try {
                result.put("status", true);
                result.put("progress", 100);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.success(result, true);
            return;
        }
        connectionV2.updateBeaconFirmWare(_hardware, new ZalvaNiaFirmWareUpdateListener() {
            @Override
            public void onProgress(int progress, int max) {
                JSONObject result = new JSONObject();
                try {
                    result.put("status", true);
                    // Example: progress 30 of max 120 gives 30 / 120.0 = 0.25, and times 100 gives
                    // 25. The double division keeps the fraction that integer division would drop
                    // to 0.
                    int pe = (int) (progress / (max * 1.0) * 100);
                    result.put("progress", pe);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // false keeps the callback open for further progress; onFinish also passes false,
                // and only onError closes it with true.
                moduleContext.success(result, false);
            }

            @Override
            public void onError(BRTThrowable brtThrowable) {
                JSONObject result = new JSONObject();
                try {
                    result.put("code", brtThrowable.getCode());
                    result.put("error", brtThrowable.getError());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                moduleContext.error(null, result, true);
            }


            @Override
            public void onFinish() {
                JSONObject result = new JSONObject();
                try {
                    result.put("status", true);
                    result.put("progress", 100);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                moduleContext.success(result, false);
            }
        });
    }


    @UzJavascriptMethod
    public void jsmethod_startAdvertising(UZModuleContext moduleContext) {
        JSONObject result = new JSONObject();
        // A missing major or minor reads as 0 through optInt, and the uuid is passed on without
        // checkUUID.
        String strUUID = moduleContext.optString("uuid", "").trim();
        int major = moduleContext.optInt("major");
        int minor = moduleContext.optInt("minor");
        BRTAdvertiseData advertiseData = new BRTAdvertiseData(strUUID, major, minor);
        // The flag is reset to true and the error cleared before starting, so the reply reflects
        // only what the listener has set by the time startAdvertising returns.
        advertisingFlag = true;
        advertisingError = null;
        this.beaconManager.startAdvertising(advertiseData, zalvaNiaAdvertiseListener);
        if (advertisingFlag) {
            try {
                result.put("status", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.success(result, true);
        } else {
            try {
                result.put("status", false);
                result.put("error", String.valueOf(advertisingError));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.error(result, result, true);
        }
    }


    @UzJavascriptMethod
    public void jsmethod_stopAdvertising(UZModuleContext moduleContext) {
        JSONObject result = new JSONObject();
        // Replies success without checking whether advertising was active.
        beaconManager.stopAdvertising();
        try {
            result.put("status", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        moduleContext.success(result, true);
    }

    @UzJavascriptMethod
    public void jsmethod_sendLocalNotification(UZModuleContext moduleContext) {
        String action = moduleContext.optString("action");
        String msg = moduleContext.optString("msg");
        String userInfo = moduleContext.optString("userInfo");
        // The arguments go in the order action, msg, userInfo, so action becomes the notification
        // title and msg its text.
        postNotification(action, msg, userInfo);
        JSONObject result = new JSONObject();
        try {
            result.put("status", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        moduleContext.success(result, true);
    }


    /**
     * writeModuleContext and _hardware are cleared as well, so a write reply cannot reach a context
     * from an earlier connection and an update cannot use an earlier connection's check.
     */
    private void closeConnection() {
        if (connectionV2 != null) {
            connectionV2.disconnect();
            connectionV2 = null;
        }
        writeModuleContext = null;
        _hardware = null;
    }

    /**
     * Synchronized on the module, like both readers, so a reader never sees the cache
     * half-cleared. addAll copies the elements, so later changes to the passed list do not reach
     * the cache.
     */
    private synchronized void setCacheBeaconArray(List<ZalvaNia> arrayBeacon) {
        BeaconList.clear();
        BeaconList.addAll(arrayBeacon);
    }

    /**
     * Same uuid filter as getCacheBeaconJSONArray, returning beacon objects instead of JSON; null
     * or empty uuids means no filter.
     */
    private synchronized List<ZalvaNia> getCacheBeaconArray(Set<String> uuids) {
        List<ZalvaNia> beaconArray = new LinkedList<>();
        if (uuids == null || uuids.isEmpty()) {
            beaconArray.addAll(BeaconList);
        } else {
            for (ZalvaNia beacon : BeaconList) {
                if (uuids.contains(beacon.getUuid())) {
                    beaconArray.add(beacon);
                }
            }
        }
        return beaconArray;
    }

    /**
     * Builds the JSON while holding the module lock, so a ranging update cannot clear BeaconList
     * midway; null or empty uuids returns every cached beacon.
     */
    private synchronized JSONArray getCacheBeaconJSONArray(Set<String> uuids) {
        JSONArray jsonArray = new JSONArray();
        if (uuids == null || uuids.isEmpty()) {
            for (ZalvaNia beacon : BeaconList) {
                jsonArray.put(beaconToJson(beacon));
            }
        } else {
            for (ZalvaNia beacon : BeaconList) {
                if (uuids.contains(beacon.getUuid())) {
                    jsonArray.put(beaconToJson(beacon));
                }
            }
        }
        return jsonArray;
    }

    private JSONObject beaconToJson(ZalvaNia zalvaNia) {
        JSONObject beacon = new JSONObject();
        try {
            beacon.put("uuid", zalvaNia.getUuid());
            beacon.put("major", zalvaNia.getMajor());
            beacon.put("minor", zalvaNia.getMinor());
            beacon.put("rssi", zalvaNia.getRssi());
            // accuracy is computed by Utils.computeAccuracy on each conversion rather than stored.
            beacon.put("accuracy", Utils.computeAccuracy(zalvaNia));
            beacon.put("name", zalvaNia.getName());
            beacon.put("txPower", zalvaNia.getTxPower());
            beacon.put("mPower", zalvaNia.getMeasuredPower());
            beacon.put("txInterval", zalvaNia.getAdIntervalMillis());
            beacon.put("battery", zalvaNia.getBattery());
            beacon.put("temperature", zalvaNia.getTemperature());
            beacon.put("pMode", zalvaNia.getDeviceMode());
            // Hardware type as lowercase hex without a prefix: 26 becomes "1a".
            beacon.put("version", String.format("%x", zalvaNia.getHardwareType()));
            beacon.put("firmware", zalvaNia.getFirmwareNum());
            beacon.put("mac", zalvaNia.getMacAddress());
            beacon.put("batteryInterval", zalvaNia.getBatteryIntervalMillis());
            beacon.put("temperatureInterval", zalvaNia.getTemperatureIntervalMillis());
            beacon.put("broadcastMode", zalvaNia.getAdvMode());

            beacon.put("eddystoneUrl", zalvaNia.getUrl());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return beacon;
    }

    /**
     * Ties the connect call's context to the connection's events. State changes, reads and writes
     * are posted to handler, so connectionV2, readBeacon and writeModuleContext change on the
     * handler's thread; onError is not posted and answers moduleContext directly.
     */
    private ZalvaNiaConnectionListener createBeaconConnectionListener(final String mac, final UZModuleContext moduleContext) {
        return new ZalvaNiaConnectionListener() {
            @Override
            public void onConnectedState(final int newState, int status) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // State 1 counts as connected and starts the device read, whose result
                        // arrives in onBeaconRead; every other state is handled as a disconnect.
                        if (newState == 1) {
                            connectionV2.readBeacon();
                        } else {
                            // closeConnection clears writeModuleContext, so the pending write is
                            // taken first.
                            UZModuleContext writeContext = writeModuleContext;
                            closeConnection();
                            JSONObject result = new JSONObject();
                            try {
                                result.put("code", 0);
                                result.put("error", "连接断开");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (writeContext != null)
                                writeContext.error(null, result, true);
                            // The connect call's context receives this error as well.
                            moduleContext.error(null, result, true);
                        }
                    }
                });
            }

            @Override
            public void onBeaconRead(final ZalvaNia zalvaNia) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Setting readBeacon is what lets the device calls accept requests; until
                        // then they report not connected.
                        readBeacon = zalvaNia;
                        JSONObject result = new JSONObject();
                        try {
                            result.put("status", true);
                            result.put("beacon", beaconToJson(zalvaNia));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        moduleContext.success(result, true);
                    }
                });
            }

            @Override
            public void onBeaconWrite(final ZalvaNia zalvaNia, int status) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // When no write context is pending, for example after a disconnect cleared
                        // it, the write result is dropped.
                        if (writeModuleContext != null) {
                            JSONObject result = new JSONObject();
                            try {
                                result.put("status", true);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            writeModuleContext.success(result, true);
                        }
                    }
                });
            }

            @Override
            public void onCharacteristicRead(String s, int i, byte[] bytes) {

            }

            @Override
            public void onCharacteristicWrite(String s, int i, byte[] bytes) {

            }

            @Override
            public void onCharacteristicChanged(String s, int i, byte[] bytes) {

            }

            @Override
            public void onError(BRTThrowable brtThrowable) {
                JSONObject result = new JSONObject();
                try {
                    result.put("code", brtThrowable.getCode());
                    result.put("error", brtThrowable.getError());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                moduleContext.error(null, result, true);
            }
        };
    }

    /**
     * 本地通知到通知栏内
     *
     * @param msg    通知的标题
     * @param action 通知的内容
     * @param userInfo 用户的自定义字段
     */
    @SuppressLint("NewApi")
    private void postNotification(String msg, String action, String userInfo) {
        Log.i(TAG, "postNotification");
        NotificationManager nm = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // The intent opens EntranceActivity with userInfo as an extra; FLAG_ACTIVITY_SINGLE_TOP
        // reuses that activity when it is already on top instead of starting another instance.
        Intent notifyIntent = new Intent(getContext(), EntranceActivity.class);
        notifyIntent.putExtra("userInfo", userInfo);

        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes each call update one shared
        // PendingIntent's extras rather than create a separate one.
        PendingIntent pendingIntent = PendingIntent.getActivities(getContext(), 0,
                new Intent[]{notifyIntent}, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new Notification.Builder(getContext())
                .setSmallIcon(UZResourcesIDFinder.getResDrawableID("beacon_gray"))
                .setContentTitle(msg)
                .setContentText(action)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build();

        // Sound and lights use the system defaults, added to whatever defaults the builder already
        // set.
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_LIGHTS;

        // Ids range from 0 to 9999; two calls that draw the same id replace each other's
        // notification.
        int r = new Random().nextInt(10000); // 防止顶掉之前的通知
        nm.notify(r, notification);
    }

    /**
     * Only keys present and not null in the arguments are set, so a write changes just the fields
     * the caller supplied. Returns null only when moduleContext is null; with no keys at all it
     * returns an empty config.
     */
    private ZalvaNiaConfig parserParams(UZModuleContext moduleContext) {
        ZalvaNiaConfig configBeacon;
        if (moduleContext == null) {
            configBeacon = null;
        } else {
            configBeacon = new ZalvaNiaConfig();
            if (!moduleContext.isNull("name")) {
                configBeacon.setName(moduleContext.optString("name"));
            }
            if (!moduleContext.isNull("uuid")) {
                configBeacon.setUuid(moduleContext.optString("uuid"));
            }
            if (!moduleContext.isNull("major")) {
                configBeacon.setMajor(moduleContext.optInt("major"));
            }
            if (!moduleContext.isNull("minor")) {
                configBeacon.setMinor(moduleContext.optInt("minor"));
            }
            if (!moduleContext.isNull("mPower")) {
                configBeacon.setMeasuredPower(moduleContext.optInt("mPower"));
            }
            if (!moduleContext.isNull("txInterval")) {
                configBeacon.setAdIntervalMillis(moduleContext.optInt("txInterval"));
            }
            if (!moduleContext.isNull("txPower")) {
                // txPower is read as a string and parsed. Text that is not an integer leaves gear
                // 0, and the value written is whatever Util.matchTXValueV3_NEW maps the gear to.
                int gear = 0;
                try {
                    gear = Integer.parseInt(moduleContext.optString("txPower"));
                } catch (Exception e) {
                }
                configBeacon.setTxPower(Util.matchTXValueV3_NEW(gear));
            }
            if (!moduleContext.isNull("pMode")) {
                configBeacon.setDeviceMode(moduleContext.optInt("pMode"));
            }
            if (!moduleContext.isNull("batteryInterval")) {
                configBeacon.setBatteryIntervalMillis(moduleContext.optInt("batteryInterval"));
            }
            if (!moduleContext.isNull("temperatureInterval")) {
                configBeacon.setTemperatureIntervalMillis(moduleContext.optInt("temperatureInterval"));
            }
            if (!moduleContext.isNull("lightInterval")) {
                configBeacon.setLightIntervalMillis(moduleContext.optInt("lightInterval"));
            }
            if (!moduleContext.isNull("lightSleep")) {
                configBeacon.setAutoSleepEnable(moduleContext.optInt("lightSleep"));
            }
            if (!moduleContext.isNull("broadcastMode")) {
                configBeacon.setAdvMode(moduleContext.optInt("broadcastMode"));
            }
            if (!moduleContext.isNull("eddystoneUrl")) {
                configBeacon.setUrl(moduleContext.optString("eddystoneUrl"));
            }
        }
        return configBeacon;
    }

    /**
     * Example: max 200 and progress 50 give 0.25, formatted as "25%", and stripping '%' gives 25.
     * max 0 gives Infinity, whose formatted text does not parse, so 0 is returned, as for any
     * other failure.
     */
    public int percent(int max, int progress) {
        int finalRate = 0;
        try {
            double baifenbi = progress * 1.0 / max;
            NumberFormat nt = NumberFormat.getPercentInstance();
            nt.setMinimumFractionDigits(0);// 0 表示取整
            finalRate = Integer.parseInt(nt.format(baifenbi).replace("%", ""));
        } catch (Exception e) {
        }
        return finalRate;
    }

    /**
     * Only fills error, and the caller sends it. A missing adapter and a disabled one give
     * different messages, both with code 0.
     */
    private boolean checkBluetooth(UZModuleContext moduleContext, JSONObject error) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) { // 判断设备是否有蓝牙功能
            try {
                error.putOpt("code", 0);
                error.put("error", "该设备没有蓝牙功能,无法进行ibeacon的相关操作!");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        if (!bluetoothAdapter.isEnabled()) { // 判断蓝牙是否开启
            try {
                error.putOpt("code", 0);
                error.put("error", "此功能需要开启蓝牙");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        return true;
    }

    /**
     * UUID.fromString decides validity. Any exception, including one for null, leaves flag false
     * and fills error for the caller to send.
     */
    private boolean checkUUID(UZModuleContext moduleContext, String strUUID, JSONObject error) {
        boolean flag = false;
        try {
            UUID uuid = UUID.fromString(strUUID);
            flag = true;
        } catch (Exception e) {
        }

        if (!flag) {
            try {
                error.putOpt("code", 0);
                error.put("error", "UUID无效!");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

}
