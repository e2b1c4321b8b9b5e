/*
 * List item view whose title, subtitle and icon come from XML attributes on its tag. The
 * constructor reads those attributes into fields, and init, which runs after the layout's views
 * are assigned, passes them to ListItemView.bind through a Listable.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import no.syrorix.android.architectureutils.model.Listable;
import no.syrorix.android.architectureutils.view.ListItemView;
import no.syrorix.mobillett.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;

@EViewGroup(R.layout.list_item_view)
public class SimpleListItemView extends ListItemView {

    protected String title;
    protected String subtitle;
    protected int iconResId;

    public SimpleListItemView(final Context context) {
        this(context, null);
    }

    public SimpleListItemView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressWarnings("deprecation")
    public SimpleListItemView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            // Only views declared in XML have attrs; a view built in code skips this block, so
            // title and subtitle stay null and iconResId stays 0.
            TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.SimpleListItemView, 0, 0);

            try {
                title = a.getString(R.styleable.SimpleListItemView_listTitle);
                subtitle = a.getString(R.styleable.SimpleListItemView_listSubtitle);
                // 0 is returned when listIcon is absent, and 0 stands for no icon resource.
                iconResId = a.getResourceId(R.styleable.SimpleListItemView_listIcon, 0);
            } finally {
                // The TypedArray must be recycled after use; finally does this even when a read
                // throws.
                a.recycle();
            }
        }
    }

    @AfterViews
    protected void init() {
        // The anonymous Listable ignores its Context and returns the fields as they stand at each
        // call, not values captured here, so it reflects any later change to them.
        bind(new Listable() {
            @Override
            public String getTitle(final Context context) {
                return title;
            }

            @Override
            public String getSubTitle(final Context context) {
                return subtitle;
            }

            @Override
            public int getIconResourceId(final Context context) {
                return iconResId;
            }
        });
    }
}
