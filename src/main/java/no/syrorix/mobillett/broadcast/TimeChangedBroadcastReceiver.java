package no.syrorix.mobillett.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import no.syrorix.mobillett.interfaces.TimeChangedListener;

/**
 * Tells its listener when the system clock, the date or the time zone is changed.
 */
public class TimeChangedBroadcastReceiver extends BroadcastReceiver {

    private final TimeChangedListener listener;

    public TimeChangedBroadcastReceiver(TimeChangedListener listener) {
        this.listener = listener;
    }

    /**
     * The filter to register this receiver with: time set, date changed and time zone changed.
     */
    public IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        // Sent when the clock is set, not once a minute as the time passes.
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // All three actions are handled the same way; the listener gets the context but not the
        // intent or its action.
        listener.onTimeChanged(context);
    }
}
