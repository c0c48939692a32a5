/*
 * Runnable demonstration that prints, rather than asserts, one full peripheral session. It
 * launches the app as DartSide does and starts advertising. It then plays a central that connects,
 * subscribes to ffe2, writes to ffe1, is notified and disconnects, and finally stops advertising.
 * System properties choose the advertised name, the central's address, the written text and the
 * notified text, with defaults where the code gives them. Nothing is drained along the way, so the
 * printed events cover the whole session, followed by the count of responses the server sent.
 */
package com.bramevex.smart_heat;

import static com.bramevex.smart_heat.DartSide.call;
import static com.bramevex.smart_heat.DartSide.uuid;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothGattServer;

/**
 * The README's start example: the app started as on a phone, its Dart side and one central played.
 * mvn -q test -Dtest=PeripheralExample -Dname=... -Dcentral=... -Dwrite=... -Dnotify=...
 */
@RunWith(RobolectricTestRunner.class)
public class PeripheralExample {

    @Test
    public void run() {
        MainActivity activity = DartSide.launch().get();
        String name = System.getProperty("name");
        // With no name property the key is null, so no arguments are sent and the app keeps its
        // default name.
        System.out.println("startAdvertising: " + call(activity, "startAdvertising", name == null ? null : "deviceName", name));

        BluetoothDevice central = activity.bluetoothAdapter.getRemoteDevice(System.getProperty("central", "00:11:22:33:AA:BB"));
        // This line and the next need the server that startAdvertising opened.
        ShadowBluetoothGattServer server = shadowOf(activity.gattServer);
        BluetoothGattService service = activity.gattServer.getService(uuid("ffe0"));
        server.notifyConnection(central);
        // Subscribes before anything is notified, matching the order a real central would follow.
        server.getGattServerCallback().onDescriptorWriteRequest(central, 1, service.getCharacteristic(uuid("ffe2")).getDescriptor(uuid("2902")),
                false, true, 0, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        server.getGattServerCallback().onCharacteristicWriteRequest(central, 2, service.getCharacteristic(uuid("ffe1")),
                false, true, 0, System.getProperty("write", "on").getBytes());

        // Sent while the central is still connected, before the disconnection below.
        System.out.println("sendNotification: " + call(activity, "sendNotification", "bytes", System.getProperty("notify", "21.5").getBytes()));
        System.out.println("isAdvertising: " + call(activity, "isAdvertising", null, null));
        server.notifyDisconnection(central);
        System.out.println("stopAdvertising: " + call(activity, "stopAdvertising", null, null));

        System.out.println("sent to the Dart side:");
        for (String event : DartSide.events(activity)) {
            System.out.println("  " + event);
        }
        System.out.println("responses: " + server.getResponses().size());
    }

}
