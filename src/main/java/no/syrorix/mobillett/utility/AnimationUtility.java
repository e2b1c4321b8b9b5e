package no.syrorix.mobillett.utility;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

@SuppressWarnings("SameParameterValue")
public class AnimationUtility {
    /**
     * Fades a view to a target visibility; it does nothing if the view already has that
     * visibility and, when shown, the target alpha.
     */
    public static void animateView(final View view, final int toVisibility, float toAlpha, int duration) {
        boolean show = toVisibility == View.VISIBLE;
        // A running fade ends here and applies its own visibility, so a fade-out that is still
        // running can't hide the view after this call, and the check below sees where it stopped.
        view.animate().cancel();
        if (view.getVisibility() == toVisibility && (!show || view.getAlpha() == toAlpha)) {
            return; // View already in correct state
        }

        // Starting from transparent makes a view that was hidden fade in, not pop in at full
        // alpha; a view that is fading in goes on from its alpha.
        if (show && view.getVisibility() != View.VISIBLE) {
            view.setAlpha(0f);
        }

        // The view must be visible during either fade; a hide only applies GONE or INVISIBLE once
        // the animation ends.
        view.setVisibility(View.VISIBLE);

        view.animate()
                .setDuration(duration)
                .alpha(show ? toAlpha : 0f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(toVisibility);
                    }
                });
    }

    public static void fadeIn(View view) {
        animateView(view, View.VISIBLE, 1f, 200);
    }

    public static void fadeOut(View view) {
        animateView(view, View.GONE, 0f, 200);
    }
}
