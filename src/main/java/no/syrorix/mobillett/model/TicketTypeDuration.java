/*
 * Duration of a ticket type as a resource. It has a length in seconds plus a preferred display
 * unit and quantity. The label is a localized plural string chosen by that unit. Equality, hash
 * code and sort order all depend only on the number of seconds.
 */
package no.syrorix.mobillett.model;

import android.content.Context;
import android.content.res.Resources;

import com.google.gson.annotations.SerializedName;

import no.syrorix.android.restserviceutils.resource.Resource;
import no.syrorix.mobillett.R;

public class TicketTypeDuration extends Resource {

    @SerializedName("id")
    private String id;

    @SerializedName("localizedName")
    private String name;

    /**
     * The "duration" key holds the length in seconds.
     */
    @SerializedName("duration")
    private int durationInSeconds;

    @SerializedName("preferredUnit")
    private DurationUnit preferredUnit;

    @SerializedName("preferredUnitQuantity")
    private int preferredUnitQuantity;

    public int getDurationQuantity() {
        return preferredUnitQuantity;
    }

    /**
     * Picks the plural resource for the preferred unit, and Android's plural rules choose the form
     * from the quantity. For example, HOUR with quantity 2 uses the plural form for two hours. A
     * unit outside these four cases returns an empty string.
     */
    public String getDurationLabel(Context context) {
        Resources resources = context.getResources();
        switch (preferredUnit) {
            case MINUTE:
                return resources.getQuantityString(R.plurals.minutes_plurals, preferredUnitQuantity);
            case HOUR:
                return resources.getQuantityString(R.plurals.hours_plurals, preferredUnitQuantity);
            case DAY:
                return resources.getQuantityString(R.plurals.days_plurals, preferredUnitQuantity);
            case MONTH:
                return resources.getQuantityString(R.plurals.months_plurals, preferredUnitQuantity);
        }
        return "";
    }

    /**
     * Two durations with the same seconds are equal even if ids or names differ; hashCode matches.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof TicketTypeDuration  &&
                durationInSeconds == ((TicketTypeDuration) o).durationInSeconds;
    }

    @Override
    public int hashCode() {
        return durationInSeconds;
    }

    /**
     * Sorts by length in seconds, so durations order by how long they last, not by name or id.
     */
    @Override
    public int getSortOrder() {
        return durationInSeconds;
    }
}
