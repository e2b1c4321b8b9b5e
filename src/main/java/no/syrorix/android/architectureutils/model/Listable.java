package no.syrorix.android.architectureutils.model;

import android.content.Context;

/**
 * Interface used to represent an item in a list.
 * Can be used together with {@link no.syrorix.android.architectureutils.adapter.ListItemAdapter}
 */
public interface Listable {
    /**
     * Takes a Context so titles can be resolved from resources.
     */
    String getTitle(Context context);

    /**
     * Also resolved through the given Context.
     */
    String getSubTitle(Context context);

    /**
     * Resource ID for icon that shows next to the title and subtitle
     *
     * @return drawableResId
     */
    int getIconResourceId(Context context);
}
