package no.syrorix.mobillett.broadcast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimeChangedBroadcastReceiverTest {

    @Test
    public void timeChangeBroadcastReachesTheListener() {
        Application app = RuntimeEnvironment.getApplication();
        List<Context> calls = new ArrayList<>();
        TimeChangedBroadcastReceiver receiver = new TimeChangedBroadcastReceiver(calls::add);
        app.registerReceiver(receiver, receiver.getIntentFilter());

        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, calls.size());
    }
}
