/*
 * Payment channel resource, such as card, account, SMS or external app, with its id, name,
 * description, refill flag and sort order. getSelectedPaymentChannel reads the channel id saved in
 * the app's preferences, resolves the logged-in user's payment channel collection and picks the
 * matching entry. getSubtitle builds a line of text from the user's balance or SMS limit. The
 * typed data links let callers load the details that belong to the channel's type.
 */
package no.syrorix.mobillett.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import no.syrorix.android.restserviceutils.exceptions.LinkNotResolvedException;
import no.syrorix.android.restserviceutils.exceptions.NoSuchLinkException;
import no.syrorix.android.restserviceutils.resource.Link;
import no.syrorix.android.restserviceutils.resource.Resource;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.exception.NotLoggedInException;
import no.syrorix.mobillett.exception.PaymentChannelNotFoundException;
import no.syrorix.mobillett.utility.FormatTools;
import no.syrorix.mobillett.utility.MobillettApplication;

public class PaymentChannel extends Resource {

    @SerializedName("id")
    private String id;

    @SerializedName("typeString")
    private PaymentChannelType type;

    @SerializedName("name")
    private String name;

    @SerializedName("description")
    private String description;

    @SerializedName("canUseForRefill")
    private boolean canUseForRefill;

    @SerializedName("sortOrder")
    private int sortOrder;


    public static PaymentChannel getSelectedPaymentChannel(MobillettApplication app)
            throws NotLoggedInException, NoSuchLinkException, LinkNotResolvedException, PaymentChannelNotFoundException {
        // Requires a logged-in user and a stored channel id; each failure along the way surfaces
        // as one of the declared exceptions.
        return getPaymentChannelById(app, app.getPrefs().getPaymentChannelId());
    }

    /**
     * Resolves the collection through the user's payment channel link and compares ids in list
     * order; the first match is returned, and no match throws PaymentChannelNotFoundException.
     */
    private static PaymentChannel getPaymentChannelById(MobillettApplication app, final String paymentChannelId)
            throws NotLoggedInException, NoSuchLinkException, LinkNotResolvedException, PaymentChannelNotFoundException {
        final User user = app.getUser();
        Link<ResourceCollection_PaymentChannel> paymentChannelsLink = User_LinkyExtKt.getPaymentChannelsLink(user);
        ResourceCollection_PaymentChannel paymentChannels = paymentChannelsLink.getResource();

        for (PaymentChannel paymentChannel : paymentChannels.getItems()) {
            if (paymentChannelId.equals(paymentChannel.getId())) {
                return paymentChannel;
            }
        }

        throw new PaymentChannelNotFoundException();
    }

    public PaymentChannelType getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    /**
     * Null and empty names both show as "?".
     */
    public String getName() {
        if (TextUtils.isEmpty(name)) {
            return "?";
        }

        return name;
    }

    /**
     * ACCOUNT shows the user's formatted balance and SMS shows the maximum charge prefixed with
     * "kr "; every other type uses the server description. If the user is not logged in or the SMS
     * data cannot be resolved, the subtitle is null.
     */
    public String getSubtitle(Context context) {
        final MobillettApplication application = (MobillettApplication) context.getApplicationContext();

        String subtitle;

        switch (getType()) {
            case ACCOUNT:
                try {
                    subtitle = context.getString(R.string.period_confirmation_saldo,
                            application.getUser().getFundsFormatted());
                } catch (NotLoggedInException e) {
                    subtitle = null;
                }
                break;

            case SMS:
                try {
                    subtitle = context.getString(R.string.max_charge_x, "kr " + FormatTools.monetary(application.getUser().getSms().getMaxAmount()));
                } catch (NotLoggedInException | LinkNotResolvedException | NoSuchLinkException e) {
                    subtitle = null;
                }
                break;

            default:
                subtitle = description;
        }
        return subtitle;
    }

    public boolean canUseForRefill() {
        return canUseForRefill;
    }

    /**
     * The four typed getters read the same "data" link and differ only in the collection class it
     * resolves to, so a caller has to pick the one that matches getType.
     */
    public Link<ResourceCollection_PaymentMethodCreditCard> getCreditCardLink() throws NoSuchLinkException {
        return getLink(ResourceCollection_PaymentMethodCreditCard.class, "data");
    }

    public Link<ResourceCollection_PaymentMethodSms> getSmsLink() throws NoSuchLinkException {
        return getLink(ResourceCollection_PaymentMethodSms.class, "data");
    }

    public Link<ResourceCollection_PaymentMethodAccount> getAccountLink() throws NoSuchLinkException {
        return getLink(ResourceCollection_PaymentMethodAccount.class, "data");
    }

    public Link<ResourceCollection_ExternalPaymentApp> getExternalPaymentAppLink() throws NoSuchLinkException {
        return getLink(ResourceCollection_ExternalPaymentApp.class, "data");
    }

    public Link getIconLink() throws NoSuchLinkException {
        return getLink("icon");
    }

    @Override
    public int getSortOrder() {
        return sortOrder;
    }
}
