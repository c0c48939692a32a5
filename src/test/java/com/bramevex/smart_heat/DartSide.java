/*
 * Test helper that stands in for the app's Dart side, which does not run under Robolectric.
 * launch() starts MainActivity with Bluetooth enabled. call() hands a method call straight to the
 * handler on the activity's channel. events() drains the channel's record of the calls the app
 * sent back. Both call() and events() idle the main looper first, so work the app posted there has
 * run before anything is read.
 */
package com.bramevex.smart_heat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import M.Q_2;

import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Plays the app's Dart side, which has no host here: starts the app and talks to it over its channel. */
final class DartSide {

    /** Starts MainActivity from the manifest's launch intent, Bluetooth on. */
    static ActivityController<MainActivity> launch() {
        // The launch intent comes from the package manager, so the manifest's launcher entry is
        // exercised, not just the class.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.bramevex.smart_heat");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so the channel and adapter
        // fields are set before Bluetooth is switched on below.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        // This runs after onCreate, so whatever the activity checked at creation saw the shadow
        // adapter's default state.
        shadowOf(controller.get().bluetoothAdapter).setEnabled(true);
        return controller;
    }

    /** Calls the app; answers the result, the error code or "notImplemented". */
    static Object call(MainActivity activity, String method, String key, Object value) {
        // The map always gets an entry, even for a null key; it is only sent when the key is
        // non-null.
        Map<String, Object> arguments = new HashMap<>();
        arguments.put(key, value);
        // A one-slot array lets the anonymous callback store the answer. It stays null if the
        // handler never answers before the looper is idled.
        Object[] result = {null};
        activity.channel.handler.h(new Q_2(method, key == null ? null : arguments), new o0.k() {
            @Override public void d(Object answer) { result[0] = answer; }
            // Only the error code is kept; message and details are dropped, so tests compare
            // against codes such as "INVALID_ARGS".
            @Override public void a(String code, String message, Object details) { result[0] = code; }
            @Override public void b() { result[0] = "notImplemented"; }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    /** What the app has sent since the last look, in order, bytes as text. */
    static List<String> events(MainActivity activity) {
        // Idling first lets any sends the app posted to the main thread reach the channel's list
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> events = new ArrayList<>();
        for (Q_2 event : activity.channel.calls) {
            // byte[] payloads become text in the platform charset, so "on".getBytes() shows up as
            // "onWriteReceived on".
            events.add(event.g + " " + (event.arguments instanceof byte[] ? new String((byte[]) event.arguments) : event.arguments));
        }
        // Clearing means each call reports only what arrived since the previous call.
        activity.channel.calls.clear();
        return events;
    }

    /**
     * Expands a 16-bit Bluetooth short UUID into the Bluetooth base UUID, for example "ffe0" gives
     * 0000ffe0-0000-1000-8000-00805f9b34fb.
     */
    static UUID uuid(String shortUuid) {
        return UUID.fromString("0000" + shortUuid + "-0000-1000-8000-00805f9b34fb");
    }

}
