/*
 * Hosts the BLE peripheral and keeps all of its state in public fields that the ble handlers and
 * callbacks read and write directly. onCreate looks up the Bluetooth manager and adapter and then
 * installs a PeripheralMethodHandler on the channel, so no call can be handled before it runs.
 * stopPeripheral is the one teardown path, used by the stopAdvertising call and by onDestroy.
 */
package com.bramevex.smart_heat;

import M.b_2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.os.Bundle;

import ble.AdvertisingCallback;
import ble.AdvertisingStateRunnable;
import ble.GattServerCallback;
import ble.PeripheralMethodHandler;

import f0.d_2;

import java.util.LinkedHashSet;
import java.util.UUID;

public final class MainActivity extends d_2 {

    public b_2 channel;
    public final String channelName = "com.bramevex.smart_heat/ble_peripheral";

    public BluetoothManager bluetoothManager;
    public BluetoothAdapter bluetoothAdapter;
    public BluetoothGattServer gattServer;
    public BluetoothLeAdvertiser advertiser;
    /**
     * Three places write this flag: startAdvertising on request, AdvertisingCallback on the
     * result, and stopPeripheral on teardown.
     */
    public boolean advertising;

    public BluetoothGattCharacteristic notifyCharacteristic;
    /**
     * Insertion order is kept, so notifications go out in connection order, and an equal device is
     * stored only once.
     */
    public final LinkedHashSet<BluetoothDevice> connectedDevices = new LinkedHashSet<>();

    public final UUID serviceUuid = UUID.fromString("0000FFE0-0000-1000-8000-00805F9B34FB");
    public final UUID writeCharacteristicUuid = UUID.fromString("0000FFE1-0000-1000-8000-00805F9B34FB");
    public final UUID notifyCharacteristicUuid = UUID.fromString("0000FFE2-0000-1000-8000-00805F9B34FB");
    public final UUID descriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");

    /**
     * A single instance is shared so that the same object reaches both startAdvertising and
     * stopAdvertising, which the stop needs in order to match.
     */
    public final AdvertisingCallback advertiseCallback = new AdvertisingCallback(this);
    public final GattServerCallback gattServerCallback = new GattServerCallback(this);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.bluetoothManager = (BluetoothManager) this.getSystemService(BLUETOOTH_SERVICE);
        // A null manager leaves the adapter null, and startAdvertising then answers false.
        this.bluetoothAdapter = this.bluetoothManager != null ? this.bluetoothManager.getAdapter() : null;
        this.channel = new b_2(this.channelName);
        this.channel.setMethodCallHandler(new PeripheralMethodHandler(this));
    }

    @Override
    public final void onDestroy() {
        this.stopPeripheral();
        super.onDestroy();
    }

    public final void stopPeripheral() {
        // Each shutdown step is caught separately, so a failure stopping the advertiser still lets
        // the server close and the fields reset.
        try {
            if(this.advertiser != null) {
                this.advertiser.stopAdvertising(this.advertiseCallback);
            }
        } catch (Exception ignored) {
        }

        try {
            if(this.gattServer != null) {
                gattServer.close();
            }
        } catch (Exception ignored) {
        }

        this.gattServer = null;
        this.notifyCharacteristic = null;
        this.connectedDevices.clear();
        this.advertising = false;
        // The report is queued even when nothing was running, so every stop sends false to a
        // non-null channel.
        this.runOnUiThread(new AdvertisingStateRunnable(this, 0));
    }

}
