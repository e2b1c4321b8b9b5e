/*
 * Base for activities that react to clock changes: a TimeChangedBroadcastReceiver bound to this
 * activity is registered in onResume and removed in onPause, so the subclass's onTimeChanged is
 * delivered only while the activity is resumed.
 */
package no.syrorix.mobillett.activity;

import android.content.Context;

import no.syrorix.mobillett.broadcast.TimeChangedBroadcastReceiver;
import no.syrorix.mobillett.interfaces.TimeChangedListener;

public abstract class TimeSensitiveActivity extends MobillettActivity implements TimeChangedListener {

    private TimeChangedBroadcastReceiver timeChangedReceiver = new TimeChangedBroadcastReceiver(this);

    @Override
    public void onResume() {
        super.onResume();
        registerReceiver(timeChangedReceiver, timeChangedReceiver.getIntentFilter());
    }

    @Override
    protected void onPause() {
        try {
            unregisterReceiver(timeChangedReceiver);
        } catch (IllegalArgumentException e) {
            // We don't care if for some reason the receiver was already unregistered
        }
        super.onPause();
    }

    @Override
    public abstract void onTimeChanged(Context context);
}
