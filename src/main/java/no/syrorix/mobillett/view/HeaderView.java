/*
 * Header that shows one title, taken from the title XML attribute at construction and replaceable
 * later through bind. It sets the same text as the view's content description.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.syrorix.mobillett.R;

/**
 * Simple header view.
 */
public class HeaderView extends LinearLayout {


    private static final int TITLE_INDEX = 0;

    protected TextView titleView;

    private String title;

    public HeaderView(Context context) {
        this(context, null);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            // Reads index 0 of the HeaderView styleable; with no attrs the title stays null. The
            // array is recycled in finally, even if reading throws.
            final TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.HeaderView, 0, 0);
            try {
                title = a.getString(TITLE_INDEX);
            } finally {
                a.recycle();
            }
        }
    }

    /**
     * Must run after titleView is bound, since it writes the stored title into it.
     */
    protected void afterViews() {
        titleView.setText(title);
        setContentDescription(title);
    }

    /**
     * Bind text.
     *
     * @param text to set.
     */
    public void bind(String text) {
        titleView.setText(text);
        setContentDescription(text);
    }
}
