package com.renrera.beacon.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipData;
import android.content.pm.PackageManager;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.PersistableBundle;
import android.os.SystemClock;

import com.renrera.beacon.sdk.apicloud.BrightBeaconSDK_V2;
import com.renrera.beacon.stubs.BeaconDevice;
import com.renrera.beacon.stubs.VendorServer;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.altbeacon.beacon.BeaconLocalBroadcastProcessor;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.service.MonitoringStatus;
import org.altbeacon.beacon.service.ScanJobScheduler;
import org.altbeacon.bluetooth.BluetoothMedic;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part, under Robolectric: the Android host (Bluetooth, permissions, JobScheduler running due jobs,
 * notifications) and the APICloud engine (creating the module, mapping a JS call to its jsmethod_). It also starts
 * the vendor server stand-in and the beacon device stand-ins. Call it on the test's (main looper) thread.
 */
public class Host implements Closeable {

    private static final long STEP_MILLIS = 100;
    private static final long SLEEP_MILLIS = 10;

    private final Application app = RuntimeEnvironment.getApplication();
    private final VendorServer server;
    private final Map<String, BeaconDevice> devices = new LinkedHashMap<>();
    private final BrightBeaconSDK_V2 module;
    /** Per job id, the JobInfo last started: a job runs again only when it is scheduled anew. */
    private final Map<Integer, JobInfo> started = new HashMap<>();
    /** When each scheduled JobInfo was first seen, on the host's clock. */
    private final Map<JobInfo, Long> seen = new IdentityHashMap<>();

    public Host(File firmwareDir) throws IOException {
        newProcess();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS);
        setBluetooth(true);
        server = new VendorServer(firmwareDir);
        System.setProperty("brt.server", server.getBaseUrl());
        module = new BrightBeaconSDK_V2(new UZWebView(app));
    }

    /**
     * Each Host is a new start of the app's process. Robolectric gives each test a new Application but keeps library
     * classes loaded, so the process-wide singletons an earlier Host's app left (AltBeacon's, bound to that
     * Application) are dropped, as a process restart would.
     */
    private static void newProcess() {
        Object[][] singletons = {{BeaconManager.class, "sInstance"}, {MonitoringStatus.class, "sInstance"},
                {ScanJobScheduler.class, "sInstance"}, {BluetoothMedic.class, "sInstance"},
                {BeaconLocalBroadcastProcessor.class, "mInstance"}};
        try {
            for (Object[] s : singletons) {
                Class<?> c = (Class<?>) s[0];
                // One field looked up by name: reflection over all fields would load types absent here (androidx).
                MethodHandles.privateLookupIn(c, MethodHandles.lookup()).findStaticVarHandle(c, (String) s[1], c)
                        .set((Object) null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public Application getApplication() {
        return app;
    }

    /** Creates a beacon device (switched off) from its config. */
    public BeaconDevice addDevice(JSONObject config) {
        BeaconDevice device = new BeaconDevice(config);
        devices.put(device.getMac(), device);
        return device;
    }

    public BeaconDevice device(String mac) {
        BeaconDevice device = devices.get(mac.toUpperCase(Locale.ROOT));
        if (device == null) {
            throw new IllegalArgumentException("no device " + mac);
        }
        return device;
    }

    /** Switches the phone's Bluetooth on or off. */
    public void setBluetooth(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
    }

    /** A JS call as the engine maps it: jsmethod_<method> with a context of the arguments; replies go to listener. */
    public void call(String method, JSONObject args, UZModuleContext.Listener listener) {
        Method m;
        try {
            m = module.getClass().getMethod("jsmethod_" + method, UZModuleContext.class);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("no such method: " + method);
        }
        try {
            m.invoke(module, new UZModuleContext(args, listener));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(method + " threw", e.getCause());
        }
    }

    /** Lets millis of the host's clock pass. */
    public void waitFor(long millis) {
        waitFor(millis, () -> false);
    }

    /**
     * Lets up to millis of the host's clock pass in steps of 100 ms, stopping early once done is true; on each step
     * background threads get a moment of real time and due jobs run. Returns done's last value.
     */
    public boolean waitFor(long millis, BooleanSupplier done) {
        for (long passed = 0; passed < millis && !done.getAsBoolean(); passed += STEP_MILLIS) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MILLIS));
            try {
                Thread.sleep(SLEEP_MILLIS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return done.getAsBoolean();
            }
            shadowOf(Looper.getMainLooper()).idle();
            runDueJobs();
        }
        return done.getAsBoolean();
    }

    /**
     * Does JobScheduler's part: starts each pending job once it is due (its minimum latency, or its period for a
     * periodic job, passed since it was scheduled), once per scheduling.
     */
    private void runDueJobs() {
        long now = SystemClock.elapsedRealtime();
        for (JobInfo job : app.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            if (started.get(job.getId()) == job) {
                continue;
            }
            long since = seen.computeIfAbsent(job, j -> now);
            long delay = job.isPeriodic() ? job.getIntervalMillis() : job.getMinLatencyMillis();
            if (now - since < delay) {
                continue;
            }
            started.put(job.getId(), job);
            seen.remove(job);
            try {
                Robolectric.setupService(Class.forName(job.getService().getClassName()).asSubclass(JobService.class))
                        .onStartJob(parameters(job));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static JobParameters parameters(JobInfo job) {
        return ReflectionHelpers.callConstructor(JobParameters.class,
                ClassParameter.from(IBinder.class, null),
                ClassParameter.from(String.class, null),
                ClassParameter.from(int.class, job.getId()),
                ClassParameter.from(PersistableBundle.class, job.getExtras()),
                ClassParameter.from(Bundle.class, job.getTransientExtras()),
                ClassParameter.from(ClipData.class, null),
                ClassParameter.from(int.class, 0),
                ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false),
                ClassParameter.from(Uri[].class, null),
                ClassParameter.from(String[].class, null),
                ClassParameter.from(Network.class, null));
    }

    /** Every notification posted so far and still shown. */
    public List<Notification> notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Override
    public void close() {
        server.close();
        System.clearProperty("brt.server");
    }
}
