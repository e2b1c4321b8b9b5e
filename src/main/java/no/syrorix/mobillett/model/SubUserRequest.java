package no.syrorix.mobillett.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Request body to invite a sub user.
 */
public class SubUserRequest implements Serializable {
    /**
     * Both numbers are ints, so leading zeros are lost and numbers above 2147483647 cannot be
     * stored.
     */
    public SubUserRequest(int countryCode, int mobileNumber, String name) {
        this.countryCode = countryCode;
        this.mobileNumber = mobileNumber;
        this.name = name;
    }

    @SerializedName("name")
    private String name = "";

    @SerializedName("countryCode")
    private int countryCode;

    @SerializedName("mobileNumber")
    private int mobileNumber;
}
