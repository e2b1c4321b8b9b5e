/*
 * Kinds of payment channel, each parsed from its JSON string and paired with a drawable used as
 * its icon; PaymentChannel reads it from the JSON typeString field.
 */
package no.syrorix.mobillett.model;

import com.google.gson.annotations.SerializedName;

import no.syrorix.mobillett.R;

public enum PaymentChannelType {

    @SerializedName("creditcard")
    CREDITCARD(R.drawable.ic_credit_card_black_24dp),

    @SerializedName("account")
    ACCOUNT(R.drawable.ic_account_balance_wallet_black_24dp),

    @SerializedName("sms")
    SMS(R.drawable.ic_smartphone_black_24dp),

    @SerializedName("external-payment-app")
    EXTERNAL_APP(R.drawable.ic_launch_black_24dp),

    @SerializedName("unknown")
    UNKNOWN(R.drawable.ic_add_black_24dp);


    /**
     * Fixed for each constant when the enum loads.
     */
    private final int iconResId;

    PaymentChannelType(int iconResId) {
        this.iconResId = iconResId;
    }


    public int getIconResId() {
        return iconResId;
    }
}
