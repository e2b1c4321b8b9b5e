/*
 * Phonable built from a country code and a mobile number.
 */
package no.syrorix.mobillett.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import no.syrorix.mobillett.interfaces.Phonable;

/**
 * Parent users contain contact information for a parent
 */
@SuppressWarnings("unused")
public class ParentUser implements Serializable, Phonable {

    @SerializedName("countryCode")
    private String countryCode;

    @SerializedName("id")
    private String id;

    @SerializedName("mobileNumber")
    private String mobileNumber;

    @Override
    public String getPhoneNumber() {
        return mobileNumber;
    }

    /**
     * Joins "+", the trimmed country code, a space and the number with all spaces removed: "47"
     * and "123 45 678" give "+47 12345678".
     */
    @Override
    public String getFullPhoneNumber() {
        return "+" + countryCode.trim() + " " + getPhoneNumber().replace(" ", "").trim();
    }

    /**
     * Always null, so Contact.findContact names this user from device contacts or the formatted
     * number.
     */
    @Override
    public String getName() {
        return null;
    }
}
