/*
 * Recycler adapter for CountryCode items; each row is a CountryCodeItemView built from the
 * package-level context field, which must be set before rows are created.
 */
package no.syrorix.mobillett.adapter;

import android.content.Context;
import android.view.ViewGroup;

import no.syrorix.android.architectureutils.adapter.RecyclerViewAdapterBase;
import no.syrorix.mobillett.model.CountryCode;
import no.syrorix.mobillett.view.CountryCodeItemView;
import no.syrorix.mobillett.view.CountryCodeItemView_;

public class CountryCodeAdapter extends RecyclerViewAdapterBase<CountryCode, CountryCodeItemView>
{

    Context context;

    @Override
    protected CountryCodeItemView onCreateItemView(ViewGroup parent, int viewType) {
        return CountryCodeItemView_.build(context);
    }

}
