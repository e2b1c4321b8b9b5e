/*
 * Payment channel collection that also carries a default channel string and an int read from the
 * "defaultResetTimeout" key.
 */
package no.syrorix.mobillett.model;

import com.google.gson.annotations.SerializedName;

import no.syrorix.android.restserviceutils.resource.ResourceCollection;

public class ResourceCollection_PaymentChannel extends ResourceCollection<PaymentChannel> {
    @SerializedName("default")
    public String defaultPaymentChannel;

    @SerializedName("defaultResetTimeout")
    public int defaultResetTimeoutInMinutes;
}
