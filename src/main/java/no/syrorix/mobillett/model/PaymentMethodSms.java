/*
 * Gson-mapped SMS payment method. Of its id, name and maxAmount fields, only maxAmount is readable
 * here.
 */
package no.syrorix.mobillett.model;

import com.google.gson.annotations.SerializedName;

import no.syrorix.android.restserviceutils.resource.Resource;

public class PaymentMethodSms extends Resource {
    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("maxAmount")
    private int maxAmount;

    public int getMaxAmount() {
        return maxAmount;
    }
}
