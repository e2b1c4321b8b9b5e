package no.syrorix.mobillett.model;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import no.syrorix.android.restserviceutils.GsonSingleton;

import org.junit.Test;

/**
 * What the app reads from the service through its one Gson: time stamps, read on several
 * background threads at once, and ticket type durations.
 */
public class ResourceJsonTest {

    private final Gson gson = GsonSingleton.getInstance();

    @Test
    public void timeStampsReadOnManyThreadsAtOnceStayRight() throws Exception {
        ExecutorService threads = Executors.newFixedThreadPool(4);
        List<Future<?>> results = new ArrayList<>();
        for (int t = 0; t < 4; t++) {
            String stamp = "\"202" + t + "-0" + (t + 1) + "-1" + t + "T0" + t + ":15:30+0100\"";
            long expected = gson.fromJson(stamp, Date.class).getTime();
            results.add(threads.submit(() -> {
                for (int i = 0; i < 2000; i++) {
                    Date date = gson.fromJson(stamp, Date.class);
                    assertEquals(stamp, expected, date.getTime());
                    assertEquals(stamp, expected, gson.fromJson(gson.toJson(date), Date.class).getTime());
                }
                return null;
            }));
        }
        for (Future<?> result : results) {
            result.get();
        }
        threads.shutdown();
    }

    @Test
    public void durationsOfTheSameLengthAreOneInAHashSet() {
        TicketTypeDuration adult = gson.fromJson("{\"id\":\"a\",\"duration\":2592000}", TicketTypeDuration.class);
        TicketTypeDuration child = gson.fromJson("{\"id\":\"c\",\"duration\":2592000}", TicketTypeDuration.class);

        assertEquals(1, new HashSet<>(Arrays.asList(adult, child)).size());
    }
}
