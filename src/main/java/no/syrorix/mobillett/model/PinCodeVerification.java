/*
 * Serializable body holding a country code, a mobile number and a pin code. It uses the same
 * "mobileCc" and "mobileNumber" JSON keys as PinCodeChallenge.
 */
package no.syrorix.mobillett.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PinCodeVerification implements Serializable {
    public PinCodeVerification(String mobileCC, String mobileNumber, String pinCode) {
        this.mobileCC = mobileCC;
        this.mobileNumber = mobileNumber;
        this.pinCode = pinCode;
    }

    @SerializedName("mobileCc")
    private String mobileCC;

    @SerializedName("mobileNumber")
    private String mobileNumber;

    @SerializedName("pinCode")
    private String pinCode;
}
