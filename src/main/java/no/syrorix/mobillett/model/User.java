/*
 * Logged-in user resource. Payment channels, tickets and the parent user are reached through
 * links. The download methods issue HTTP GETs through a RestTemplate to load linked resources. The
 * getters read resources that are already loaded through getResource, which throws
 * LinkNotResolvedException when nothing was loaded. So downloadPaymentDetails, which fetches the
 * channel collection itself, must run before downloadFunds, downloadCreditCards or any payment
 * getter.
 */
package no.syrorix.mobillett.model;

import android.content.Context;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import no.syrorix.android.restserviceutils.exceptions.LinkNotResolvedException;
import no.syrorix.android.restserviceutils.exceptions.NoSuchLinkException;
import no.syrorix.android.restserviceutils.exceptions.RestServiceException;
import no.syrorix.android.restserviceutils.resource.Link;
import no.syrorix.android.restserviceutils.resource.Resource;
import no.syrorix.android.restserviceutils.resource.ResourceCollection;
import no.syrorix.mobillett.exception.CreditCardNotFoundException;
import no.syrorix.mobillett.exception.NotLoggedInException;
import no.syrorix.mobillett.utility.FormatTools;
import no.syrorix.mobillett.utility.MobillettApplication;

import org.springframework.web.client.RestTemplate;

@SuppressWarnings("unused")
public class User extends Resource {
    @SerializedName("id")
    private int id;

    @SerializedName("email")
    private String email;

    @SerializedName("hasAcceptedCurrentTerms")
    private boolean hasAcceptedCurrentTerms;

    @SerializedName("hasActiveTickets")
    private boolean hasActiveTickets;

    /**
     * Nullable on purpose: null means the server did not send the auto-receipt setting, which the
     * methods at the end treat as disabled.
     */
    @SerializedName("hasAutoReceipt")
    private Boolean hasAutoReceipt;

    public String getEmail() {
        return email == null ? "" : email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Link<User> getSelfLink() throws NoSuchLinkException {
        return getLink(User.class, "self");
    }

    /**
     * Adds each channel type once, in the order first seen. For example, channels CREDITCARD,
     * CREDITCARD, SMS give [CREDITCARD, SMS].
     */
    public List<PaymentChannelType> getPaymentChannelTypes() {
        List<PaymentChannelType> paymentChannelTypes = new ArrayList<>();
        try {
            for (PaymentChannel paymentChannel : User_LinkyExtKt.getPaymentChannelsLink(this)
                    .getResource().getItems()) {
                if (!paymentChannelTypes.contains(paymentChannel.getType())) {
                    paymentChannelTypes.add(paymentChannel.getType());
                }
            }
        } catch (NoSuchLinkException | LinkNotResolvedException e) {
            // Payment channels unavailable; return the types collected so far
        }
        return paymentChannelTypes;
    }

    // Download needed properties for a user
    public User downloadDetails(RestTemplate restTemplate, boolean downloadCreditCards)
            throws RestServiceException, NoSuchLinkException {
        // Fetching payment details first means a failure there throws before the parent user is
        // requested. The parent user GET runs only when that link exists, and its return value is
        // not used here.
        if (downloadCreditCards)
            downloadPaymentDetails(restTemplate);

        try {
            Link parentUserLink = User_LinkyExtKt.getParentUserLink(this);
            parentUserLink.httpGet(restTemplate);
        } catch (NoSuchLinkException e) {
            // Whatever, no parent user to download
        }

        return this;
    }

    public User downloadPaymentDetails(RestTemplate restTemplate)
            throws RestServiceException, NoSuchLinkException {


        // This GET loads the channel collection itself. The loop then fetches the sub-resource
        // that matches each channel's type, and channel types outside these four are skipped.
        ResourceCollection_PaymentChannel paymentChannelCollection = User_LinkyExtKt.getPaymentChannelsLink(this)
                .httpGet(restTemplate);

        for (PaymentChannel paymentChannel : paymentChannelCollection.getItems()) {
            PaymentChannelType type = paymentChannel.getType();

            if (PaymentChannelType.CREDITCARD.equals(type)) {
                paymentChannel.getCreditCardLink().httpGet(restTemplate);
            } else if (PaymentChannelType.ACCOUNT.equals(type)) {
                paymentChannel.getAccountLink().httpGet(restTemplate);
            } else if (PaymentChannelType.SMS.equals(type)) {
                paymentChannel.getSmsLink().httpGet(restTemplate);
            } else if (PaymentChannelType.EXTERNAL_APP.equals(type)) {
                paymentChannel.getExternalPaymentAppLink().httpGet(restTemplate);
            }
        }

        return this;
    }

    /**
     * Reads the channel collection through getResource, so the channels must already be
     * downloaded. Only account channels are fetched again.
     */
    public User downloadFunds(RestTemplate restTemplate)
            throws NoSuchLinkException, LinkNotResolvedException, RestServiceException {
        for (PaymentChannel paymentChannel : User_LinkyExtKt.getPaymentChannelsLink(this)
                .getResource().getItems()) {

            if (PaymentChannelType.ACCOUNT.equals(paymentChannel.getType())) {
                paymentChannel.getAccountLink().httpGet(restTemplate);
            }
        }

        return this;
    }

    public User downloadCreditCards(RestTemplate restTemplate)
            throws NoSuchLinkException, LinkNotResolvedException, RestServiceException {

        for (PaymentChannel paymentChannel : User_LinkyExtKt.getPaymentChannelsLink(this)
                .getResource().getItems()) {

            if (PaymentChannelType.CREDITCARD.equals(paymentChannel.getType())) {
                paymentChannel.getCreditCardLink().httpGet(restTemplate);
            }
        }

        return this;
    }

    /**
     * Returns the cards of the first credit-card channel only. If there is no such channel, it
     * returns a new empty list.
     */
    public List<PaymentMethodCreditCard> getCreditCards()
            throws NoSuchLinkException, LinkNotResolvedException {

        for (PaymentChannel paymentChannel : User_LinkyExtKt.getPaymentChannelsLink(this)
                .getResource().getItems()) {

            if (PaymentChannelType.CREDITCARD.equals(paymentChannel.getType())) {
                ResourceCollection_PaymentMethodCreditCard creditCards =
                        paymentChannel.getCreditCardLink().getResource();
                return creditCards.getItems();
            }
        }

        return new ArrayList<>();
    }

    /**
     * If there is no account channel, it throws NoSuchLinkException. If the first account channel
     * has an empty collection, get(0) throws IndexOutOfBoundsException.
     */
    public PaymentMethodAccount getAccount()
            throws NoSuchLinkException, LinkNotResolvedException {

        for (PaymentChannel paymentChannel : User_LinkyExtKt.getPaymentChannelsLink(this)
                .getResource().getItems()) {

            if (PaymentChannelType.ACCOUNT.equals(paymentChannel.getType())) {
                ResourceCollection_PaymentMethodAccount accounts = paymentChannel.getAccountLink().getResource();

                // Only the first account is used
                return accounts.getItems().get(0);
            }
        }

        throw new NoSuchLinkException("No account payment method found");
    }

    /**
     * Searches the cards of app.getUser(), not those of this instance. It compares ids with equals
     * and throws CreditCardNotFoundException when nothing matches.
     */
    public PaymentMethodCreditCard getCreditCardById(String creditCardId, MobillettApplication app)
            throws CreditCardNotFoundException, NotLoggedInException, LinkNotResolvedException, NoSuchLinkException {

        for (PaymentMethodCreditCard creditCard : app.getUser().getCreditCards()) {
            if (creditCard.getId().equals(creditCardId)) {
                return creditCard;
            }
        }

        throw new CreditCardNotFoundException();
    }

    /**
     * Follows the same rules as getAccount: it throws NoSuchLinkException when there is no SMS
     * channel, and get(0) fails on an empty collection.
     */
    public PaymentMethodSms getSms() throws NoSuchLinkException, LinkNotResolvedException {

        for (PaymentChannel paymentChannel : User_LinkyExtKt.getPaymentChannelsLink(this)
                .getResource().getItems()) {

            if (PaymentChannelType.SMS.equals(paymentChannel.getType())) {
                ResourceCollection_PaymentMethodSms resources = paymentChannel.getSmsLink().getResource();

                // Only the first SMS payment method is used
                return resources.getItems().get(0);
            }
        }

        throw new NoSuchLinkException("No SMS payment method found");
    }

    public Link<TicketOrderResponse> getTicketOrderLink() throws NoSuchLinkException {
        return getLink(TicketOrderResponse.class, "ticketOrder");
    }

    public String getAddCreditCardUrl() throws NoSuchLinkException {
        return getLink("addCreditCard").getUrl();
    }

    public Link<ResourceCollection<SubUser>> getSubUserLink() throws NoSuchLinkException {
        return getLink(ResourceCollection_SubUser.class, "subUsers");
    }

    public Link getSendTicketLink() throws NoSuchLinkException {
        return getLink("sendTicket");
    }

    /**
     * Gives 0 when the account is missing or not loaded, so the display shows zero instead of an
     * error.
     */
    public double getFunds() {
        try {
            return getAccount().getBalance();
        } catch (NoSuchLinkException|LinkNotResolvedException e) {
            return 0;
        }
    }

    public String getFundsFormatted() {
        return FormatTools.monetary(getFunds());
    }

    /**
     * A user counts as a sub-user exactly when the resource has a parent-user link.
     */
    public boolean isSubUser() {
        try {
            User_LinkyExtKt.getParentUserLink(this);
            return true;
        } catch (NoSuchLinkException e) {
            return false;
        }
    }

    public boolean hasAcceptedCurrentTerms() {
        return hasAcceptedCurrentTerms;
    }

    /**
     * Prefers the list of loaded tickets. If the tickets link is missing or not loaded, it falls
     * back to the flag the server sent.
     */
    public boolean hasActiveTickets(Context context) {
        try {
            return getActiveTickets(context).size() > 0;
        } catch (LinkNotResolvedException|NoSuchLinkException err) {
            return hasActiveTickets;
        }
    }

    /**
     * Synchronized on the user instance. Keeps the loaded tickets whose isActive returns true for
     * the given context.
     */
    public synchronized List<Ticket> getActiveTickets(final Context context)
            throws NoSuchLinkException, LinkNotResolvedException {
        return Stream.of(User_LinkyExtKt.getTicketsLink(this).getResource().getItems())
                .filter(ticket -> ticket.isActive(context))
                .collect(Collectors.toList());
    }

    /**
     * Changes the value only when the server sent one. If hasAutoReceipt is null, the call does
     * nothing and the setting stays unsupported.
     */
    public void setHasAutoReceipt(boolean autoReceiptEnabled) {
        if (isAutoReceiptEnabled()) {
            hasAutoReceipt = autoReceiptEnabled;
        }
    }

    public boolean isAutoReceiptEnabled() {
        return hasAutoReceipt != null;
    }

    public boolean hasAutoReceipt() {
        // The null check comes first, so unboxing never happens on null, and a missing value reads
        // as false.
        return isAutoReceiptEnabled() && hasAutoReceipt;
    }
}
