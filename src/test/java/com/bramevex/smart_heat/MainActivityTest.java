/*
 * Robolectric tests of MainActivity's BLE peripheral that play both sides at once. The Dart side
 * is played through DartSide's call and events. A central is played through the shadow GATT
 * server: notifyConnection and notifyDisconnection, or by invoking the server callback the
 * activity registered. Most tests call startAdvertising first, because the GATT server and its
 * service ffe0, with write characteristic ffe1 and notify characteristic ffe2, come from it.
 * Calling events() with its result ignored discards earlier messages, so only later ones are
 * compared. The last two tests build the app's response handler and font callback directly,
 * without the channel.
 */
package com.bramevex.smart_heat;

import static com.bramevex.smart_heat.DartSide.uuid;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.graphics.Typeface;
import android.os.ParcelUuid;

import ble.PeripheralMethodHandler;
import ble.UiCallbackRunnable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The same address fetches the remote device and appears in the expected event strings.
     */
    private static final String CENTRAL = "00:11:22:33:AA:BB";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private BluetoothDevice central;

    /**
     * Runs before every test, so each test gets a freshly launched activity with Bluetooth on.
     */
    @Before
    public void start() {
        controller = DartSide.launch();
        activity = controller.get();
        central = activity.bluetoothAdapter.getRemoteDevice(CENTRAL);
    }

    private Object call(String method, String key, Object value) {
        return DartSide.call(activity, method, key, value);
    }

    private List<String> events() {
        return DartSide.events(activity);
    }

    /**
     * Only usable after startAdvertising has opened the server; the lookups go through service
     * ffe0.
     */
    private BluetoothGattCharacteristic characteristic(String shortUuid) {
        return activity.gattServer.getService(uuid("ffe0")).getCharacteristic(uuid(shortUuid));
    }

    /**
     * Calling this callback directly plays requests from a central that the shadow server has no
     * method for.
     */
    private BluetoothGattServerCallback centrals() {
        return shadowOf(activity.gattServer).getGattServerCallback();
    }

    @Test
    public void startTakesTheAdapterAndAnswersOnItsChannel() {
        assertNotNull(activity.bluetoothAdapter);
        assertEquals("com.bramevex.smart_heat/ble_peripheral", activity.channel.name);
        // Before any start, the state answers false.
        assertEquals(false, call("isAdvertising", null, null));
    }

    @Test
    public void startAdvertisingOpensTheServerNamesTheAdapterAndAdvertises() {
        assertEquals(true, call("startAdvertising", null, null));
        BluetoothGattService service = activity.gattServer.getService(uuid("ffe0"));
        assertNotNull(service.getCharacteristic(uuid("ffe1")));
        // 2902 is the standard client characteristic configuration descriptor, which lets a
        // central subscribe to ffe2.
        assertNotNull(service.getCharacteristic(uuid("ffe2")).getDescriptor(uuid("2902")));
        // With no deviceName argument, the adapter takes this default name.
        assertEquals("WarmSock-Z1504", activity.bluetoothAdapter.getName());
        assertEquals(List.of(new ParcelUuid(uuid("ffe0"))), shadowOf(activity.advertiser).getLastAdvertisingData().getServiceUuids());

        // Kept so the test can check that a second start closes the server opened by the first
        // one.
        BluetoothGattServer first = activity.gattServer;
        assertEquals(true, call("startAdvertising", "deviceName", "Sock"));
        assertEquals("Sock", activity.bluetoothAdapter.getName());
        assertTrue(shadowOf(first).isClosed());
        assertEquals(true, call("isAdvertising", null, null));
    }

    @Test
    public void startAdvertisingWithBluetoothOffOpensNothing() {
        // Switched off after launch, so startAdvertising is refused and no server is opened.
        shadowOf(activity.bluetoothAdapter).setEnabled(false);
        assertEquals(false, call("startAdvertising", null, null));
        assertNull(activity.gattServer);
    }

    @Test
    public void advertisingOutcomeReachesTheDartSide() {
        call("startAdvertising", null, null);
        assertEquals(List.of("onAdvertisingStateChanged true"), events());

        // The advertiser reports a failure for this long name, which reaches the Dart side as
        // false and also resets isAdvertising.
        call("startAdvertising", "deviceName", "a device name far too long to advertise");
        assertEquals(List.of("onAdvertisingStateChanged false"), events());
        assertEquals(false, call("isAdvertising", null, null));
    }

    @Test
    public void isAdvertisingAnswersTheState() {
        call("startAdvertising", null, null);
        assertEquals(true, call("isAdvertising", null, null));
    }

    @Test
    public void stopAdvertisingAndDestructionStopThePeripheral() {
        call("startAdvertising", null, null);
        BluetoothGattServer server = activity.gattServer;
        shadowOf(server).notifyConnection(central);
        // Discards the start and connection events, so only the event from the stop is compared.
        events();
        assertEquals(true, call("stopAdvertising", null, null));
        assertTrue(shadowOf(server).isClosed());
        assertTrue(activity.connectedDevices.isEmpty());
        assertEquals(false, call("isAdvertising", null, null));
        assertEquals(List.of("onAdvertisingStateChanged false"), events());

        call("startAdvertising", null, null);
        server = activity.gattServer;
        events();
        // Destroying the activity does what stopAdvertising does: closes the server, nulls the
        // field and reports false.
        controller.destroy();
        assertTrue(shadowOf(server).isClosed());
        assertNull(activity.gattServer);
        assertEquals(List.of("onAdvertisingStateChanged false"), events());
    }

    @Test
    public void centralConnectionReachesTheDartSide() {
        call("startAdvertising", null, null);
        events();
        shadowOf(activity.gattServer).notifyConnection(central);
        shadowOf(activity.gattServer).notifyDisconnection(central);
        assertEquals(List.of("onCentralConnected " + CENTRAL, "onCentralDisconnected " + CENTRAL), events());
    }

    @Test
    public void sendNotificationNotifiesConnectedCentrals() {
        call("startAdvertising", null, null);
        // With no central connected yet the answer is false. After a connection it is true, and
        // the bytes are stored as ffe2's value.
        assertEquals(false, call("sendNotification", "bytes", "21".getBytes()));
        shadowOf(activity.gattServer).notifyConnection(central);
        assertEquals(true, call("sendNotification", "bytes", "22".getBytes()));
        assertArrayEquals("22".getBytes(), characteristic("ffe2").getValue());
        // A null payload is answered with an error, not a success of false.
        assertEquals("INVALID_ARGS", call("sendNotification", "bytes", null));
    }

    @Test
    public void writesToTheWriteCharacteristicReachTheDartSide() {
        call("startAdvertising", null, null);
        events();
        centrals().onCharacteristicWriteRequest(central, 1, characteristic("ffe1"), false, true, 0, "on".getBytes());
        centrals().onCharacteristicWriteRequest(central, 2, characteristic("ffe1"), false, false, 0, "off".getBytes());
        // A write to the notify characteristic ffe2 is not forwarded to the Dart side, so only the
        // two ffe1 payloads appear in order; the three requests yield two responses.
        centrals().onCharacteristicWriteRequest(central, 3, characteristic("ffe2"), false, true, 0, "x".getBytes());
        assertEquals(2, shadowOf(activity.gattServer).getResponses().size());
        assertEquals(List.of("onWriteReceived on", "onWriteReceived off"), events());
    }

    @Test
    public void subscribingIsAnswered() {
        call("startAdvertising", null, null);
        // {1, 0} is the standard enable-notifications value. The two requests differ only in
        // responseNeeded, and only one response is sent.
        centrals().onDescriptorWriteRequest(central, 1, characteristic("ffe2").getDescriptor(uuid("2902")), false, true, 0, new byte[] {1, 0});
        centrals().onDescriptorWriteRequest(central, 2, characteristic("ffe2").getDescriptor(uuid("2902")), false, false, 0, new byte[] {1, 0});
        assertEquals(1, shadowOf(activity.gattServer).getResponses().size());
    }

    @Test
    public void unknownMethodIsNotImplemented() {
        // An unknown method is answered through notImplemented.
        assertEquals("notImplemented", call("reboot", null, null));
    }

    @Test
    public void keyEventReplyReachesTheResponseHandler() throws Exception {
        List<Boolean> handled = new ArrayList<>();
        // A handler wrapping another handler that wraps the list's add. A reply with "handled"
        // true gives true, an empty JSON object gives false, and exactly one line is logged under
        // KeyEventChannel.
        PeripheralMethodHandler reply = new PeripheralMethodHandler(new PeripheralMethodHandler((f0.w_2) handled::add));
        reply.p(new JSONObject("{\"handled\":true}"));
        reply.p(new JSONObject("{}"));
        assertEquals(List.of(true, false), handled);
        assertEquals(1, ShadowLog.getLogsForTag("KeyEventChannel").size());
    }

    @Test
    public void fontCallbackGetsTheTypeface() {
        Typeface[] got = {null};
        // run() delivers the typeface synchronously; the same instance must arrive, not a copy.
        new UiCallbackRunnable(1, (h.s_2) typeface -> got[0] = typeface, Typeface.DEFAULT_BOLD).run();
        assertSame(Typeface.DEFAULT_BOLD, got[0]);
    }

}
