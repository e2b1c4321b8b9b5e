/*
 * Bottom sheet callback that dims a backdrop view as the sheet opens and passes the slide progress
 * on to a SlidingView.
 */
package no.syrorix.mobillett.watcher;

import android.graphics.Color;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import no.syrorix.mobillett.interfaces.SlidingView;

public class BlurringBottomSheetCallback extends BottomSheetBehavior.BottomSheetCallback {
    private final View blurView;
    private final SlidingView slider;

    public BlurringBottomSheetCallback(View blurView, SlidingView slider) {
        this.blurView = blurView;
        this.slider = slider;
    }

    @Override
    public void onStateChanged(View bottomSheet, int newState) {
        // The backdrop is hidden only when the sheet is fully collapsed and shown in every other
        // state.
        blurView.setVisibility(newState == BottomSheetBehavior.STATE_COLLAPSED
            ? View.GONE
            : View.VISIBLE);
    }

    @Override
    public void onSlide(View bottomSheet, float slideOffset) {
        // Alpha scales with the offset up to 70%: an offset of 0.5 gives 89 and 1.0 gives 178 out
        // of 255.
        blurView.setBackgroundColor(Color.argb((int)(255 * slideOffset * 0.70), 0, 0, 0));
        slider.setSlideOffset(slideOffset);
    }
}
