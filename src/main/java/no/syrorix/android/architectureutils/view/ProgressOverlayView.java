package no.syrorix.android.architectureutils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Overlay with a progress bar, laid over a screen while it loads. It is gone until shown, and
 * while shown it takes the touches, so the views below it cannot be used.
 */
public class ProgressOverlayView extends FrameLayout {

    public ProgressOverlayView(Context context) {
        super(context);
        init();
    }

    public ProgressOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgressOverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Gone until shown, so it takes no space and no touches.
        setVisibility(GONE);
        // A clickable view consumes the touches, so the views below never receive them.
        setClickable(true);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
