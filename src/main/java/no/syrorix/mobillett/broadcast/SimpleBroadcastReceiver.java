package no.syrorix.mobillett.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Hands every received intent to one listener fixed at construction, so a receiver can be written
 * as a lambda. The listener runs on the main looper, whichever thread delivered the broadcast.
 */
public class SimpleBroadcastReceiver extends BroadcastReceiver {

    public interface OnReceiveListener {
        void onReceive(Intent intent);
    }

    private final OnReceiveListener listener;

    public SimpleBroadcastReceiver(OnReceiveListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Posting returns at once. The listener runs later on the main thread, after onReceive has
        // returned.
        new Handler(Looper.getMainLooper()).post(() -> listener.onReceive(intent));
    }
}
