/*
 * Forwards a GATT connect or disconnect to the activity's channel on the UI thread, sending only
 * the device's address string. GattServerCallback queues id 0 after adding the device to
 * connectedDevices and id 1 after removing it, so the set is already current when this runs.
 */
package ble;

import M.b_2;

import android.bluetooth.BluetoothDevice;

import com.bramevex.smart_heat.MainActivity;

/**
 * Reports a central's connection (0) or disconnection (anything else) to the channel.
 */
public final class ConnectionStateRunnable implements Runnable {

    public final int id;
    public final MainActivity activity;
    public final BluetoothDevice device;

    public ConnectionStateRunnable(MainActivity activity, BluetoothDevice device, int id) {
        this.id = id;
        this.activity = activity;
        this.device = device;
    }

    @Override
    public final void run() {
        b_2 channel;
        switch(id) {
            case 0:
                channel = this.activity.channel;
                if(channel != null) {
                    channel.C("onCentralConnected", this.device.getAddress(), null);
                }
                return;
            // Any nonzero id is reported as a disconnect, not only 1.
            default:
                channel = this.activity.channel;
                if(channel != null) {
                    channel.C("onCentralDisconnected", this.device.getAddress(), null);
                }
                return;
        }

    }

}
