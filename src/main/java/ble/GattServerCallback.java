/*
 * Serves requests from centrals to the activity's GATT server. Writes are acknowledged first,
 * echoing the received bytes, and then bytes written to the write characteristic are queued for
 * the UI thread to forward. Descriptor writes are only acknowledged and their values are not kept.
 * Connection changes keep the activity's connectedDevices set current, and sendNotification later
 * loops over that set.
 */
package ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothProfile;

import com.bramevex.smart_heat.MainActivity;

import java.util.UUID;

import kotlin.jvm.internal.Intrinsics;

public final class GattServerCallback extends BluetoothGattServerCallback {

    public final MainActivity activity;

    public GattServerCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
        super.onCharacteristicWriteRequest(device, requestId, characteristic, preparedWrite, responseNeeded, offset, value);
        // A response goes out only when the central asked for one and the activity still holds a
        // server, so a write arriving after stopPeripheral nulled gattServer gets no answer.
        if (responseNeeded && device != null) {
            BluetoothGattServer gattServer = activity.gattServer;
            if (gattServer != null) {
                gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
            }
        }

        if (value != null) {
            UUID uuid;
            if (characteristic != null) {
                uuid = characteristic.getUuid();
            } else {
                uuid = null;
            }

            // areEqual accepts null, so a missing characteristic gives a null uuid that simply
            // fails the match. Writes to any other characteristic are acknowledged but never
            // forwarded.
            if (Intrinsics.areEqual(uuid, activity.writeCharacteristicUuid)) {
                activity.runOnUiThread(new UiCallbackRunnable(0, activity, value));
            }
        }
    }

    @Override
    public final void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
        super.onConnectionStateChange(device, status, newState);
        if(device != null) {
            // Only the connected and disconnected states change the set, and other states are
            // ignored. The set holds each device once, so a repeated connect adds nothing, though
            // a report is still queued.
            if(newState == BluetoothProfile.STATE_DISCONNECTED) {
                activity.connectedDevices.remove(device);
                activity.runOnUiThread(new ConnectionStateRunnable(activity, device, 1));
            } else if(newState == BluetoothProfile.STATE_CONNECTED) {
                activity.connectedDevices.add(device);
                activity.runOnUiThread(new ConnectionStateRunnable(activity, device, 0));
            }
        }

    }

    @Override
    public final void onDescriptorWriteRequest(BluetoothDevice device, int requestId, BluetoothGattDescriptor descriptor, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
        super.onDescriptorWriteRequest(device, requestId, descriptor, preparedWrite, responseNeeded, offset, value);
        if(responseNeeded && device != null) {
            BluetoothGattServer gattServer = this.activity.gattServer;
            if(gattServer != null) {
                gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
            }
        }

    }

}
