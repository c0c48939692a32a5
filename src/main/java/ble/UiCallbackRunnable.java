/*
 * Runs UI-thread work chosen by id. For id 0 it forwards bytes a central wrote to the activity's
 * channel, dropping them when the channel is null. Any other id passes the payload, cast to
 * Typeface, to the target's b. Target and payload are untyped, so each id relies on its creator
 * passing the matching types.
 */
package ble;

import M.b_2;

import android.graphics.Typeface;

import com.bramevex.smart_heat.MainActivity;

import h.s_2;

public final class UiCallbackRunnable implements Runnable {

    public final int id;
    public final Object target;
    public final Object payload;

    public UiCallbackRunnable(int id, Object target, Object payload) {
        this.id = id;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch(id) {
            case 0:
                MainActivity activity = (MainActivity) this.target;
                byte[] bytes = (byte[]) this.payload;
                b_2 channel = activity.channel;
                if (channel != null) {
                    channel.C("onWriteReceived", bytes, null);
                }
                return;
            default:
                ((s_2) this.target).b((Typeface) this.payload);
                return;
        }

    }

}
