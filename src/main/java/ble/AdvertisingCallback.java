/*
 * Turns the outcome of starting LE advertising into shared state. Each outcome sets the activity's
 * advertising flag and then queues an AdvertisingStateRunnable, so the report is made on the UI
 * thread.
 */
package ble;

import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;

import com.bramevex.smart_heat.MainActivity;

public final class AdvertisingCallback extends AdvertiseCallback {

    public final MainActivity activity;

    public AdvertisingCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onStartFailure(int errorCode) {
        super.onStartFailure(errorCode);
        // The flag is cleared before the report is queued, so isAdvertising already answers false
        // when id 1 is delivered.
        activity.advertising = false;
        activity.runOnUiThread(new AdvertisingStateRunnable(activity, 1));
    }

    @Override
    public final void onStartSuccess(AdvertiseSettings settingsInEffect) {
        super.onStartSuccess(settingsInEffect);
        activity.advertising = true;
        activity.runOnUiThread(new AdvertisingStateRunnable(activity, 2));
    }

}
