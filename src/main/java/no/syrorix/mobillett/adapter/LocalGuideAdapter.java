/*
 * Recycler adapter for LocalGuideItem rows built as LocalGuideItemView from the context field;
 * afterInject fills it with blank LocalGuideItem entries, and LocalGuideAdapter_ calls it once
 * during construction.
 */
package no.syrorix.mobillett.adapter;

import android.content.Context;
import android.view.ViewGroup;

import no.syrorix.android.architectureutils.adapter.RecyclerViewAdapterBase;
import no.syrorix.mobillett.model.LocalGuideItem;
import no.syrorix.mobillett.view.LocalGuideItemView;
import no.syrorix.mobillett.view.LocalGuideItemView_;

public class LocalGuideAdapter extends RecyclerViewAdapterBase<LocalGuideItem, LocalGuideItemView>
{

    protected Context context;

    protected void afterInject() {
        // Each call adds five blank items, so calling it again doubles the placeholders.
        for (int i = 0; i < 5; i++) {
            add(new LocalGuideItem());
        }
    }

    @Override
    protected LocalGuideItemView onCreateItemView(ViewGroup parent, int viewType) {
        return LocalGuideItemView_.build(context);
    }

}
