package no.syrorix.mobillett.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Request body to invite a sub user.
 */
public class SubUserRequest implements Serializable {
    /**
     * Both numbers are numeric, so leading zeros are lost; the mobile number is a long, so a
     * foreign number of ten or more digits is kept whole.
     */
    public SubUserRequest(int countryCode, long mobileNumber, String name) {
        this.countryCode = countryCode;
        this.mobileNumber = mobileNumber;
        this.name = name;
    }

    @SerializedName("name")
    private String name = "";

    @SerializedName("countryCode")
    private int countryCode;

    @SerializedName("mobileNumber")
    private long mobileNumber;
}
