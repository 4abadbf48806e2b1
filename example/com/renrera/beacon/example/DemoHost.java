/*
 * Reads a JSON script named by the "script" system property and builds a Host whose firmware
 * directory sits beside the script. It adds the listed devices, then runs each step in order.
 * After every step it prints each notification not printed before. Replies to a call are printed
 * as they reach the listener, each tagged final or more.
 */
package com.renrera.beacon.example;

import android.app.Notification;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Runs a script of the user's (system property "script") through Host and prints each reply and notification.
 * Script: {"devices":[config...], "steps":[step...]}; a step is {"call":method,"args":{...}},
 * {"device":mac,"on":bool}, {"wait":millis} or {"bluetooth":bool}.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoHost {

    /**
     * Compared by identity, so a notification object the host keeps returning on later steps is
     * printed once, while two distinct objects with the same text are both printed.
     */
    private final Set<Notification> printed = Collections.newSetFromMap(new IdentityHashMap<>());

    @Test
    public void run() throws Exception {
        String path = System.getProperty("script");
        if (path == null) {
            throw new IllegalArgumentException("no script: give -Dscript=<file>");
        }
        JSONObject script = new JSONObject(new String(Files.readAllBytes(new File(path).toPath()),
                StandardCharsets.UTF_8));
        // Resolved against the script's absolute path, so a relative -Dscript still finds the
        // firmware folder next to the script.
        File firmware = new File(new File(path).getAbsoluteFile().getParentFile(), "firmware");
        // try-with-resources closes the host, which stops its server and clears its system
        // property, even when a step throws.
        try (Host host = new Host(firmware)) {
            JSONArray devices = script.optJSONArray("devices");
            // "devices" is optional and a script without it runs with none, while "steps" is
            // required and getJSONArray throws without it.
            for (int i = 0; devices != null && i < devices.length(); i++) {
                host.addDevice(devices.getJSONObject(i));
            }
            JSONArray steps = script.getJSONArray("steps");
            for (int i = 0; i < steps.length(); i++) {
                JSONObject step = steps.getJSONObject(i);
                System.out.println("# " + step);
                // A step is handled by the first of call, device, wait or bluetooth that it has,
                // and any other keys in the same step are ignored.
                if (step.has("call")) {
                    String method = step.getString("call");
                    // Absent args give null here. The listener can fire several times for one
                    // call, and isFinal marks the last reply.
                    host.call(method, step.optJSONObject("args"), (success, result, error, isFinal) ->
                            System.out.println(method + (success ? " success " + result
                                    : " error " + error + (result != null ? " " + result : ""))
                                    + (isFinal ? " final" : " more")));
                } else if (step.has("device")) {
                    // Host.device upper-cases the mac, so the script may give it in any case.
                    host.device(step.getString("device")).setOn(step.getBoolean("on"));
                } else if (step.has("wait")) {
                    host.waitFor(step.getLong("wait"));
                } else if (step.has("bluetooth")) {
                    host.setBluetooth(step.getBoolean("bluetooth"));
                } else {
                    throw new IllegalArgumentException("unknown step: " + step);
                }
                // Checked after every kind of step, since a wait or a Bluetooth switch can post
                // notifications just as a call can.
                printNotifications(host);
            }
        }
    }

    private void printNotifications(Host host) {
        for (Notification n : host.notifications()) {
            // add returns false for a notification already printed, so only new ones reach the
            // output.
            if (printed.add(n)) {
                System.out.println("notification " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                        + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
    }
}
