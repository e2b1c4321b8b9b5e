/*
 * Holds three values that Gson writes as JSON, each under its SerializedName key. The fields are
 * set only in the constructor and have no getters.
 */
package no.syrorix.mobillett.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Request body to send a ticket to another phone number.
 */
public class SendTicketRequest implements Serializable {

    @SerializedName("ticketId")
    private String ticketId;

    @SerializedName("countryCode")
    private String countryCode;

    @SerializedName("mobileNumber")
    private String mobileNumber;

    /**
     * The country code and the number stay separate and go out as two JSON fields.
     */
    public SendTicketRequest(String ticketId, String countryCode, String mobileNumber) {
        this.ticketId = ticketId;
        this.countryCode = countryCode;
        this.mobileNumber = mobileNumber;
    }
}
