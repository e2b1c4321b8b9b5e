/*
 * RecyclerView divider that keeps DividerItemDecoration's spacing and drawing but replaces the
 * theme's default divider with the app's divider drawable.
 */
package no.syrorix.mobillett.view;

import android.content.Context;

import androidx.recyclerview.widget.DividerItemDecoration;

import no.syrorix.mobillett.R;

public class SilverDividerItemDecoration extends DividerItemDecoration {

    public SilverDividerItemDecoration(final Context context, final int orientation) {
        super(context, orientation);
        setDrawable(context.getResources().getDrawable(R.drawable.divider));
    }
}
