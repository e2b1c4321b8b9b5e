/*
 * Models a saved payment card that Gson fills from server JSON, with links inherited from
 * Resource. The expiry arrives as a timestamp string. getExpiryString parses it with the full
 * pattern and reformats it as a month and a four-digit year. Both formats use the local time zone
 * from Time. A timestamp that fails to parse yields "?" instead of an exception.
 */
package no.syrorix.mobillett.model;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import no.syrorix.android.restserviceutils.exceptions.NoSuchLinkException;
import no.syrorix.android.restserviceutils.resource.Link;
import no.syrorix.android.restserviceutils.resource.Resource;
import no.syrorix.mobillett.utility.Time;

public class PaymentMethodCreditCard extends Resource {
    /**
     * Full timestamp pattern. The trailing Z reads a numeric offset such as +0100 from the string
     * itself.
     */
    private static final SimpleDateFormat CREDIT_CARD_EXPIRY_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
    static {
        CREDIT_CARD_EXPIRY_TIME_FORMAT.setTimeZone(Time.getLocalTimeZone());
    }

    /**
     * Display pattern. Its time zone decides which month an instant near midnight falls in when it
     * is formatted.
     */
    private static final SimpleDateFormat CREDIT_CARD_SHORT_EXPIRY_TIME_FORMAT = new SimpleDateFormat("MM/yyyy", Locale.getDefault());
    static {
        CREDIT_CARD_SHORT_EXPIRY_TIME_FORMAT.setTimeZone(Time.getLocalTimeZone());
    }

    public PaymentMethodCreditCard() {
    }

    @SerializedName("id")
    private String id;

    @SerializedName("mask")
    private String mask;

    /**
     * Starts as an empty string, so a card built with the no-argument constructor, or from JSON
     * without a "name" key, still has a non-null name.
     */
    @SerializedName("name")
    private String name = "";

    @SerializedName("expiry")
    private String expiryTimeStamp;

    @SerializedName("isExpired")
    private boolean isExpired;

    @SerializedName("cardIssuer")
    private Issuer issuer;

    public PaymentMethodCreditCard(String name) {
        this.name = name;
    }

    public Link getIconLink() throws NoSuchLinkException {
        return getLink("icon");
    }

    public Link<PaymentMethodCreditCard> getSelfLink() throws NoSuchLinkException {
        return getLink(PaymentMethodCreditCard.class, "self");
    }

    public boolean isExpired() {
        return isExpired;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getMask() {
        return mask;
    }

    public String getName() {
        return name;
    }

    /**
     * Turns a ParseException into null, so callers get a single "no date" signal.
     */
    private Date getExpiryDate() {
        try {
            return CREDIT_CARD_EXPIRY_TIME_FORMAT.parse(expiryTimeStamp);
        } catch (ParseException p) {
            return null;
        }

    }

    /**
     * Example: an instant in March, local time, comes out as "03/" followed by the four-digit
     * year. An unparseable expiry gives "?".
     */
    public String getExpiryString() {
        Date date = getExpiryDate();
        if (date == null) {
            return "?";
        } else {
            return CREDIT_CARD_SHORT_EXPIRY_TIME_FORMAT.format(date);
        }
    }

    public enum Issuer {
        @SerializedName("VISA") VISA,
        @SerializedName("MASTERCARD") MASTERCARD,
        @SerializedName("UNKNOWN") UNKNOWN
    }
}
