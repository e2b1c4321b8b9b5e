/*
 * Recycler adapter listing ContactLink items, each shown in an InfoButtonView built from the
 * context field; that field must be set before the first row is created.
 */
package no.syrorix.mobillett.adapter;

import android.content.Context;
import android.view.ViewGroup;

import no.syrorix.android.architectureutils.adapter.RecyclerViewAdapterBase;
import no.syrorix.mobillett.model.ContactLink;
import no.syrorix.mobillett.view.InfoButtonView;
import no.syrorix.mobillett.view.InfoButtonView_;

public class ContactLinkAdapter extends RecyclerViewAdapterBase<ContactLink, InfoButtonView>
{

    protected Context context;

    @Override
    protected InfoButtonView onCreateItemView(ViewGroup parent, int viewType) {
        return InfoButtonView_.build(context);
    }

}
