/*
 * One row of a country code list: bind shows the country name of the given CountryCode.
 * countryCodeName is assigned by CountryCodeItemView_ after inflation, so bind must follow that
 * and needs a non-null item.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import no.syrorix.android.architectureutils.adapter.ViewWrapper;
import no.syrorix.mobillett.model.CountryCode;

public class CountryCodeItemView extends RelativeLayout implements ViewWrapper.Binder<CountryCode> {

    protected TextView countryCodeName;

    public CountryCodeItemView(Context context) {
        this(context, null, 0);
    }

    public CountryCodeItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountryCodeItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void bind(CountryCode item) {
        countryCodeName.setText(item.getCountryName());
    }
}
