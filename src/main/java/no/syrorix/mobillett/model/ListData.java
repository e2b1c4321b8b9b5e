/*
 * Fixed title, subtitle and icon resource id exposed through Listable; every getter ignores the
 * Context and returns the value given to the constructor, which cannot change afterwards.
 */
package no.syrorix.mobillett.model;

import android.content.Context;

import no.syrorix.android.architectureutils.model.Listable;

public class ListData implements Listable {

    private final String title;
    private final String subTitle;
    private final int iconResId;

    public ListData(String title, String subTitle, int iconResId) {
        this.title = title;
        this.subTitle = subTitle;
        this.iconResId = iconResId;
    }

    @Override
    public String getTitle(Context context) {
        return title;
    }

    @Override
    public String getSubTitle(Context context) {
        return subTitle;
    }

    @Override
    public int getIconResourceId(Context context) {
        return iconResId;
    }
}
