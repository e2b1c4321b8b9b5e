/*
 * Models a SubUser resource that Gson fills with a status, a name, a country code, a mobile number
 * and a user id, exposed through the Phonable interface. getFullPhoneNumber joins the country code
 * and the mobile number into one display number. toString reuses that number with the status, and
 * getFormattedStatus turns the status into localized text through a Context.
 */
package no.syrorix.mobillett.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import no.syrorix.android.restserviceutils.exceptions.NoSuchLinkException;
import no.syrorix.android.restserviceutils.resource.Link;
import no.syrorix.android.restserviceutils.resource.Resource;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.interfaces.Phonable;

public class SubUser extends Resource implements Phonable {
    /**
     * TIMEDOUT and DELETED are deprecated, yet they can still be deserialized and still get their
     * own status text below.
     */
    public enum Status {
        ACCEPTED,
        DECLINED,
        PENDING,
        @Deprecated TIMEDOUT,
        @Deprecated DELETED
    }
    @SerializedName("status")
    private Status status;

    @SerializedName("name")
    private String name;

    @SerializedName("countryCode")
    private String countryCode;

    @SerializedName("mobileNumber")
    private String mobile;

    @SerializedName("userId")
    private int userId;

    public Link<SubUser> getSelfLink() throws NoSuchLinkException {
        return getLink(SubUser.class, "self");
    }

    public Status getStatus() {
        return status;
    }

    public String getCountryCode() {
        return countryCode;
    }

    /**
     * Maps each status to its localized string through the given Context; each of the five
     * constants has its own string resource.
     */
    public String getFormattedStatus(Context context) {
        switch (status) {
            case ACCEPTED:
                return context.getString(R.string.subuser_accepted);
            case DECLINED:
                return context.getString(R.string.subuser_declined);
            case PENDING:
                return context.getString(R.string.subuser_pending);
            case TIMEDOUT:
                return context.getString(R.string.subuser_timedout);
            case DELETED:
                return context.getString(R.string.subuser_deleted);
            default:
                return "?";
        }
    }

    @Override
    public String toString() {
        // Full phone number plus the status constant name, for example "+47 123456 PENDING".
        return getFullPhoneNumber() + " " + getStatus();
    }

    @Override
    public String getPhoneNumber() {
        return mobile;
    }

    @Override
    public String getFullPhoneNumber() {
        // Trims the country code and strips every space from the number, so country code " 47 "
        // and number "12 34 56" give "+47 123456". Both fields must be non-null, or trim and
        // replace throw a NullPointerException.
        return "+" + countryCode.trim() + " " + getPhoneNumber().replace(" ", "").trim();
    }

    @Override
    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
