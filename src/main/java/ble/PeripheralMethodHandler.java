/*
 * Dispatches channel calls by method name and drives the peripheral, keeping all state in the
 * MainActivity passed as host. The callbacks also update that state. Each recognised method
 * answers exactly once through resultCallback.d or resultCallback.a and returns, and a null or
 * unknown name falls through to resultCallback.b. p reads a handled flag from a JSON reply and
 * passes it on.
 */
package ble;

import M.Q_2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.os.ParcelUuid;
import android.util.Log;

import com.bramevex.smart_heat.MainActivity;

import f0.w_2;

import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import p0.k;

public final class PeripheralMethodHandler implements k,
        p0.c_2 {

    /**
     * Kept as Object because the two methods cast it differently: h treats it as a MainActivity,
     * while p treats it as a PeripheralMethodHandler whose own host is cast to w_2.
     */
    public final Object host;

    public PeripheralMethodHandler(Object host) {
        this.host = host;
    }

    @Override
    public void h(Q_2 call, o0.k resultCallback) {
        String method = call.g;
        MainActivity activity;
        BluetoothGattServer server;
        boolean sent;
        if(method != null) {
            switch(method) {
                case "isAdvertising":
                    activity = (MainActivity) host;
                    // This can be true before the start result arrives, because startAdvertising
                    // sets the flag as soon as the start is requested.
                    resultCallback.d(Boolean.valueOf(activity.advertising));
                    return;
                case "sendNotification":
                    // A null bytes argument is answered with INVALID_ARGS, while a value of
                    // another type fails the cast instead.
                    byte[] bytes = (byte[])call.x("bytes");
                    if(bytes == null) {
                        resultCallback.a("INVALID_ARGS", "Bytes null", null);
                        return;
                    }

                    activity = (MainActivity) host;
                    Set<BluetoothDevice> devices = activity.connectedDevices;
                    // Sending needs a server, a notify characteristic and at least one connected
                    // central. If any is missing, the answer is false with no error and the bytes
                    // are discarded.
                    if(activity.gattServer != null && activity.notifyCharacteristic != null && !devices.isEmpty()) {
                        sent = true;
                    } else {
                        sent = false;
                    }

                    if(sent) {
                        BluetoothGattCharacteristic characteristic = activity.notifyCharacteristic;
                        if(characteristic != null) {
                            // The characteristic holds a single value, so it is set once before
                            // the loop and every central receives the same bytes.
                            characteristic.setValue(bytes);
                        }

                        for(BluetoothDevice device : devices) {
                            server = activity.gattServer;
                            if(server != null) {
                                // The final false requests a notification rather than an
                                // indication.
                                server.notifyCharacteristicChanged(device, activity.notifyCharacteristic, false);
                            }
                        }
                    }

                    // The result of each notifyCharacteristicChanged is ignored, so the answer
                    // reflects only the preconditions checked above.
                    resultCallback.d(sent);
                    return;
                case "startAdvertising":
                    String requestedName = (String)call.x("deviceName");
                    String deviceName;
                    if(requestedName == null) {
                        deviceName = "WarmSock-Z1504";
                    } else {
                        deviceName = requestedName;
                    }

                    activity = (MainActivity) host;
                    UUID serviceUuid = activity.serviceUuid;
                    boolean enabled;
                    BluetoothAdapter bluetoothAdapter;
                    BluetoothGattServer activityServer;
                    BluetoothLeAdvertiser leAdvertiser;
                    // In this labelled block, each failed precondition breaks out to the single
                    // false answer below. The checks run in order: adapter enabled, advertiser
                    // present, new server opened. The success path answers true from inside the
                    // block.
                    setup: {
                        bluetoothAdapter = activity.bluetoothAdapter;
                        if(bluetoothAdapter != null) {
                            enabled = bluetoothAdapter.isEnabled();
                        } else {
                            enabled = false;
                        }

                        if(!enabled) {
                            break setup;
                        }

                        bluetoothAdapter = activity.bluetoothAdapter;
                        if(bluetoothAdapter != null) {
                            leAdvertiser = bluetoothAdapter.getBluetoothLeAdvertiser();
                        } else {
                            leAdvertiser = null;
                        }

                        // This is stored even when null, so a later stopPeripheral has no
                        // advertiser to stop.
                        activity.advertiser = leAdvertiser;
                        if(leAdvertiser == null) {
                            break setup;
                        }

                        activityServer = activity.gattServer;
                        if(activityServer != null) {
                            // Any earlier server is closed first so each call leaves one fresh
                            // server with a single service. connectedDevices is not cleared here.
                            activityServer.close();
                        }

                        BluetoothManager activityManager = activity.bluetoothManager;
                        if(activityManager != null) {
                            server = activityManager.openGattServer(activity, activity.gattServerCallback);
                        } else {
                            server = null;
                        }

                        activity.gattServer = server;
                        activityServer = activity.gattServer;
                        if(activityServer == null) {
                            // If opening fails, the old server is already closed and gattServer is
                            // null, so the call answers false with no server at all.
                            break setup;
                        }

                        BluetoothGattService service = new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
                        // The write characteristic accepts writes with and without response, and
                        // GattServerCallback matches incoming writes against its uuid to decide
                        // what to forward.
                        BluetoothGattCharacteristic writeCharacteristic = new BluetoothGattCharacteristic(activity.writeCharacteristicUuid,
                                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE);
                        BluetoothGattCharacteristic notifyCharacteristic = new BluetoothGattCharacteristic(activity.notifyCharacteristicUuid,
                                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
                        notifyCharacteristic.addDescriptor(new BluetoothGattDescriptor(activity.descriptorUuid, BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
                        service.addCharacteristic(writeCharacteristic);
                        service.addCharacteristic(notifyCharacteristic);
                        activityServer = activity.gattServer;
                        if(activityServer != null) {
                            activityServer.addService(service);
                        }

                        // This is set only after the service is added, and sendNotification
                        // refuses to send while it is null.
                        activity.notifyCharacteristic = notifyCharacteristic;
                        // A timeout of 0 keeps advertising until it is stopped, and the
                        // connectable setting lets centrals reach the GATT server.
                        AdvertiseSettings settings = (new AdvertiseSettings.Builder()).setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY).setConnectable(true).setTimeout(0).setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH).build();
                        AdvertiseData advertiseData = (new AdvertiseData.Builder()).setIncludeDeviceName(true).addServiceUuid(new ParcelUuid(serviceUuid)).build();

                        try {
                            bluetoothAdapter = activity.bluetoothAdapter;
                            if(bluetoothAdapter != null) {
                                // Any exception from renaming is swallowed, so advertising still
                                // starts under the adapter's current name.
                                bluetoothAdapter.setName(deviceName);
                            }
                        } catch (Exception ignored) {
                        }

                        BluetoothLeAdvertiser advertiser = activity.advertiser;
                        if(advertiser != null) {
                            // Stopping with the same callback first ends any advertisement this
                            // callback already started, so a repeated call restarts advertising
                            // rather than overlapping it.
                            advertiser.stopAdvertising(activity.advertiseCallback);
                            advertiser.startAdvertising(settings, advertiseData, activity.advertiseCallback);
                        }

                        // The flag is set before the start result arrives, so true is answered
                        // even if AdvertisingCallback later reports a failure and clears it.
                        activity.advertising = true;
                        resultCallback.d(true);
                        return;
                    }

                    resultCallback.d(false);
                    return;
                case "stopAdvertising":
                    activity = (MainActivity) host;
                    activity.stopPeripheral();
                    resultCallback.d(Boolean.TRUE);
                    return;
            }
        }

        resultCallback.b();
    }

    @Override
    public void p(Object reply) {
        PeripheralMethodHandler inner = (PeripheralMethodHandler) host;
        // The flag defaults to false when the reply is null or its handled field cannot be read,
        // and a JSON error is only logged.
        boolean wasHandled = false;
        if(reply != null) {
            try {
                wasHandled = ((JSONObject)reply).getBoolean("handled");
            } catch (JSONException e) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
            }
        }

        ((w_2) inner.host).a(wasHandled);
    }


}
