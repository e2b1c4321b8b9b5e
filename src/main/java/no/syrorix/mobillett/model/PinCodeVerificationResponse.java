package no.syrorix.mobillett.model;

import com.google.gson.annotations.SerializedName;

import no.syrorix.android.restserviceutils.resource.Resource;

/**
 * Server reply to a verified PIN: the credentials the app signs in with from then on.
 */
public class PinCodeVerificationResponse extends Resource {

    /**
     * The JSON names are fixed here; a field missing from the reply stays null.
     */
    @SerializedName("username")
    private String username;

    @SerializedName("password")
    private String password;

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
