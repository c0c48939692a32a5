/*
 * Runs on the UI thread and forwards one advertising event to the activity's channel, reading the
 * channel when it runs rather than when it was created. Ids 0 and 1 send the same false value, so
 * the receiver cannot tell a stop from a failed start.
 */
package ble;

import M.b_2;

import com.bramevex.smart_heat.MainActivity;

/**
 * Reports the advertising state to the channel: 0 stopped, 1 start failed, anything else started.
 */
public final class AdvertisingStateRunnable implements Runnable {

    public final int id;
    public final MainActivity activity;

    public AdvertisingStateRunnable(MainActivity activity, int id) {
        this.id = id;
        this.activity = activity;
    }

    @Override
    public final void run() {
        b_2 channel;
        switch(id) {
            case 0:
                channel = this.activity.channel;
                // When the channel is still null the event is dropped, not retried.
                if(channel != null) {
                    channel.C("onAdvertisingStateChanged", Boolean.FALSE, null);
                }
                return;
            case 1:
                channel = this.activity.channel;
                if(channel != null) {
                    channel.C("onAdvertisingStateChanged", Boolean.FALSE, null);
                }
                return;
            default:
                channel = this.activity.channel;
                if(channel != null) {
                    channel.C("onAdvertisingStateChanged", Boolean.TRUE, null);
                }
                return;
        }

    }

}
