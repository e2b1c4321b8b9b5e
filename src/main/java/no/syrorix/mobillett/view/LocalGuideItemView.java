/*
 * FrameLayout that can act as a ViewWrapper.Binder for LocalGuideItem rows; the shorter
 * constructors chain to the three-argument one with null attributes and default style attribute 0.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import no.syrorix.android.architectureutils.adapter.ViewWrapper;
import no.syrorix.mobillett.model.LocalGuideItem;

public class LocalGuideItemView extends FrameLayout implements ViewWrapper.Binder<LocalGuideItem> {

    public LocalGuideItemView(Context context) {
        this(context, null);
    }

    public LocalGuideItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocalGuideItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void bind(LocalGuideItem item) {
    }
}
