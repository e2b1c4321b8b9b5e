/*
 * Country entry with a name and a dialing code that arrives as a string.
 */
package no.syrorix.mobillett.model;

import com.google.gson.annotations.SerializedName;

import no.syrorix.android.restserviceutils.resource.Resource;

@SuppressWarnings("unused")
public class CountryCode extends Resource {

    @SerializedName("name")
    private String name;

    @SerializedName("callCode")
    private String callCode;

    /**
     * Parses callCode on each call, e.g. "47" gives 47; a null or non-numeric value makes
     * Integer.valueOf throw NumberFormatException.
     */
    public int getCountryCode() {
        return Integer.valueOf(callCode);
    }

    public String getCountryName() {
        return name;
    }
}
