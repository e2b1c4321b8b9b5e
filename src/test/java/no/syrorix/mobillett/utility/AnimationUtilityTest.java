package no.syrorix.mobillett.utility;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnimationUtilityTest {

    @Test
    public void fadeInDuringAFadeOutLeavesTheViewShown() {
        fadeOutThenIn(AnimationUtility::fadeOut, AnimationUtility::fadeIn);
        fadeOutThenIn(no.syrorix.android.architectureutils.util.AnimationUtility::fadeOut,
                no.syrorix.android.architectureutils.util.AnimationUtility::fadeIn);
    }

    private static void fadeOutThenIn(Consumer<View> fadeOut, Consumer<View> fadeIn) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        // Attached, as a view must be for its animations to run.
        activity.setContentView(view);
        fadeOut.accept(view);
        // Frame by frame until the fade-out is under way.
        while (view.getAlpha() == 1f) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        fadeIn.accept(view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(1f, view.getAlpha(), 0f);
    }
}
