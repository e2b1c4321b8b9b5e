package no.syrorix.android.architectureutils.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class AnimationUtility {
    public static void fadeIn(final View view) {
        animateView(view, View.VISIBLE, 1.0f, 200);
    }

    public static void fadeOut(final View view) {
        animateView(view, View.GONE, 0.0f, 200);
    }

    /**
     * Returns at once if the view already has the target visibility (and, when shown, its full
     * alpha), so repeated calls start no new animation.
     */
    public static void animateView(final View view, final int toVisibility, float toAlpha, int duration) {
        boolean show = toVisibility == View.VISIBLE;
        // A running fade ends here and applies its own visibility, so a fade-out that is still
        // running can't hide the view after this call, and the check below sees where it stopped.
        view.animate().cancel();
        if (view.getVisibility() == toVisibility && (!show || view.getAlpha() == toAlpha)) {
            return; // View already in desired state
        }
        if (show && view.getVisibility() != View.VISIBLE) {
            // Starting from zero alpha makes a hidden view fade in instead of appearing at full
            // opacity; a view that is fading in goes on from its alpha.
            view.setAlpha(0.0f);
        }
        // Kept visible while fading out; the target visibility is applied only when the animation
        // ends.
        view.setVisibility(View.VISIBLE);
        view.animate()
                .setDuration(duration)
                .alpha(show ? toAlpha : 0.0f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(toVisibility);
                    }
                });
    }
}
