/*
 * Serializable body naming a phone by country code and number. Gson writes the mobileCC field
 * under the key "mobileCc".
 */
package no.syrorix.mobillett.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PinCodeChallenge implements Serializable {
    public PinCodeChallenge(String mobileCC, String mobileNumber) {
        this.mobileCC = mobileCC;
        this.mobileNumber = mobileNumber;
    }

    @SerializedName("mobileCc")
    private String mobileCC;

    @SerializedName("mobileNumber")
    private String mobileNumber;
}
