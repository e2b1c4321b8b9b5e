/*
 * Checks the order and the threads of the callbacks that a BackgroundLoader runs for a
 * SimpleBackgroundTask. RecordingTask appends each call, with the thread it ran on, to a shared
 * list, and idleUntilEnd drives Robolectric's main looper until an end entry appears. On success
 * the calls are start, execute, success and end; when onLoadExecute fails they are start, error
 * and end. Only execute runs off the main thread.
 */
package no.syrorix.android.restserviceutils.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackgroundLoaderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Synchronized because onLoadExecute appends from the background thread while the test thread
     * reads the list.
     */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    private static String thread() {
        return Looper.myLooper() == Looper.getMainLooper() ? "main" : "background";
    }

    /** Runs the main looper until the task has ended. */
    private void idleUntilEnd() throws InterruptedException {
        final long deadline = System.currentTimeMillis() + 5000;
        // Gives up after five seconds, and the assertion that follows then fails showing the list
        // as it is. The list is never empty here, because start has already been recorded on the
        // main thread.
        while (!calls.get(calls.size() - 1).startsWith("end") && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            // Work posted to the main looper runs only when the test idles it.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private class RecordingTask extends SimpleBackgroundTask<String> {
        @Override
        public void onLoadStart() {
            calls.add("start " + thread());
        }

        @Override
        public String onLoadExecute() throws Exception {
            calls.add("execute " + thread());
            return "data";
        }

        @Override
        public void onLoadSuccess(final String data) {
            calls.add("success " + data + " " + thread());
        }

        @Override
        public void onLoadError(final Context context, final Exception e) {
            calls.add("error " + e.getMessage() + " " + thread());
        }

        @Override
        public void onLoadEnd(final Context context) {
            // Marks a call whose context is not the application given to the loader.
            calls.add("end " + thread() + (context == app ? "" : " other context"));
        }
    }

    @Test
    public void stepsRunInOrderAndOnlyTheWorkOffTheMainThread() throws Exception {
        new BackgroundLoader<>(app, new RecordingTask()).start();
        assertEquals("start main", calls.get(0));

        idleUntilEnd();
        assertEquals(Arrays.asList("start main", "execute background", "success data main", "end main"), calls);
    }

    @Test
    public void failedWorkGoesToOnLoadErrorThenOnLoadEnd() throws Exception {
        new BackgroundLoader<>(app, new RecordingTask() {
            @Override
            public String onLoadExecute() throws Exception {
                throw new IOException("offline");
            }
        }).start();

        idleUntilEnd();
        assertEquals(Arrays.asList("start main", "error offline main", "end main"), calls);
    }
}
