/*
 * Lists MenuPoint items in a RecyclerView and builds each row as an AppInformationView from the
 * context field.
 */
package no.syrorix.mobillett.adapter;

import android.content.Context;
import android.view.ViewGroup;

import no.syrorix.android.architectureutils.adapter.RecyclerViewAdapterBase;
import no.syrorix.mobillett.model.MenuPoint;
import no.syrorix.mobillett.view.AppInformationView;
import no.syrorix.mobillett.view.AppInformationView_;

public class OtherAppsAdapter extends RecyclerViewAdapterBase<MenuPoint, AppInformationView>
{
    /**
     * Read each time a row is created, so it must be assigned before the list first asks for rows.
     */
    protected Context context;

    @Override
    protected AppInformationView onCreateItemView(ViewGroup parent, int viewType)
    {
        return AppInformationView_.build(context);
    }
}
