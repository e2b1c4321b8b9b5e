/*
 * Ticket type as returned by the server. It holds the price and discount, an optional daily
 * availability window and display names with fallbacks. It also gives links to its duration and
 * icon. Availability is checked against the app's adjusted clock and shown as local hours and
 * minutes.
 */
package no.syrorix.mobillett.model;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import no.syrorix.android.restserviceutils.exceptions.NoSuchLinkException;
import no.syrorix.android.restserviceutils.resource.Link;
import no.syrorix.android.restserviceutils.resource.Resource;
import no.syrorix.mobillett.utility.Time;

@SuppressWarnings("unused")
public class TicketType extends Resource {
    /**
     * A single formatter shared by all instances. The static block sets it to the app's local time
     * zone once, before first use.
     */
    private static final SimpleDateFormat AVAILABILITY_TIME_PRESENTATION_FORMAT =
            new SimpleDateFormat("HH:mm", Locale.getDefault());
    static {
        AVAILABILITY_TIME_PRESENTATION_FORMAT.setTimeZone(Time.getLocalTimeZone());
    }

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("completeName")
    private String completeName;

    @SerializedName("ticketTypeCategoryId")
    private String ticketTypeCategoryId;

    @SerializedName("numberOfZones")
    private int numberOfZones;

    @SerializedName("price")
    private double price;

    @SerializedName("discount")
    private float discount;

    @SerializedName("availableFromTime")
    private Date availableFromTime;

    @SerializedName("availableToTime")
    private Date availableToTime;

    @SerializedName("sortOrder")
    private int sortOrder;

    @SerializedName("disclaimer")
    private String disclaimer;

    /**
     * The window counts only when both bounds are present; if either one is missing, the type is
     * treated as always available.
     */
    private boolean isAvailabilityTimeLimited() {
        return availableFromTime != null && availableToTime != null;
    }

    /**
     * Uses strict after and before, so a time exactly equal to a bound counts as unavailable. The
     * current time is read separately for each comparison.
     */
    public boolean isAvailableAtCurrentTime() {
        return !isAvailabilityTimeLimited() ||
                Time.nowAdjusted().after(availableFromTime) &&
                Time.nowAdjusted().before(availableToTime);
    }

    /**
     * Gives a result such as "08:00–10:00", with an en dash between the times. It returns "?" if
     * formatting throws NullPointerException, and "-" when there is no window.
     */
    public String getAvailabilityString() {
        if (isAvailabilityTimeLimited()) {
            try {
                return AVAILABILITY_TIME_PRESENTATION_FORMAT.format(availableFromTime) +
                        "\u2013" +
                        AVAILABILITY_TIME_PRESENTATION_FORMAT.format(availableToTime);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            return "?";
        } else {
            return "-";
        }
    }

    public Link<TicketTypeDuration> getDurationLink() throws NoSuchLinkException {
        return getLink(TicketTypeDuration.class, "duration");
    }

    public Link getIconLink()  throws NoSuchLinkException {
        return getLink("icon");
    }

    public String getId() {
        return id;
    }

    @Override
    public int getSortOrder() {
        return sortOrder;
    }

    public String getName() {
        return name == null ? "?" : name;
    }

    /**
     * Falls back to getName, which itself falls back to "?".
     */
    public String getCompleteName() {
        return completeName == null ? getName() : completeName;
    }

    /**
     * The discount is a fraction. For example, a price of 40 with a discount of 0.25 gives 40 ×
     * 0.75 = 30.
     */
    public double getPriceAfterDiscount() {
        return price * (1 - discount);
    }

    public String getDisclaimer() {
        return disclaimer;
    }
}
