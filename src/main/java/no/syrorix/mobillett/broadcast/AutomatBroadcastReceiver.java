/*
 * Forwards four broadcast actions to a Listener that is supplied when the receiver is constructed.
 * Every callback is posted to the main looper, so listener code runs on the main thread after
 * onReceive has returned. Zone and favorite actions carry a Serializable payload, while the two
 * reload actions carry no extras.
 */
package no.syrorix.mobillett.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import no.syrorix.mobillett.model.Favorite;
import no.syrorix.mobillett.model.ZoneSelection;
import no.syrorix.mobillett.network.CloudMessaging;

public class AutomatBroadcastReceiver extends BroadcastReceiver {

    /**
     * Senders must use these exact action strings together with the matching extra keys of
     * ZoneSelection and Favorite.
     */
    public static final String ACTION_ZONE_SELECTED = "no.syrorix.mobillett.action.ZONE_SELECTED";
    public static final String ACTION_FAVORITE_SELECTED = "no.syrorix.mobillett.action.FAVORITE_SELECTED";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is captured by the lambda and read later on the main thread, not during
        // onReceive.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case ACTION_ZONE_SELECTED: {
                        // If the extra is missing, the cast yields null and no callback is made. A
                        // payload of another class would throw ClassCastException here.
                        ZoneSelection zoneSelection = (ZoneSelection) intent.getSerializableExtra(ZoneSelection.EXTRA_ZONE_SELECTION);
                        if (zoneSelection != null && listener != null)
                            listener.onZoneSelected(zoneSelection);
                    }
                    break;
                    case ACTION_FAVORITE_SELECTED: {
                        Favorite favorite = (Favorite) intent.getSerializableExtra(Favorite.EXTRA_FAVORITE_DATA);
                        if (favorite != null && listener != null)
                            listener.onFavoriteSelected(favorite);
                    }
                    break;
                    // Both reload actions come from CloudMessaging constants and are forwarded
                    // with no data.
                    case CloudMessaging.Action.RELOAD_USERSTATUS:
                        if (listener != null)
                            listener.onUserStatusReload();
                        break;
                    case CloudMessaging.Action.RELOAD_FUNDS:
                        if (listener != null)
                            listener.onFundsReload();
                        break;
                    // Actions the receiver does not know are ignored quietly.
                    default:
                        break;
                }
            }
        });
    }

    /**
     * May be null, and every branch checks it before calling it.
     */
    private final Listener listener;

    public interface Listener {
        void onUserStatusReload();
        void onFundsReload();
        void onZoneSelected(ZoneSelection selection);
        void onFavoriteSelected(Favorite favorite);
    }

    public AutomatBroadcastReceiver(Listener listener) {
        this.listener = listener;
    }
}
