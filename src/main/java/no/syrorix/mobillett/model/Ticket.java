/*
 * Models a purchased ticket as Gson fills it: identity, status, category, zone and move counts,
 * validity window, price and VAT, display strings, and links for actions such as rebuy, move and
 * activate. Time getters compare validFrom and validTo with Time.nowAdjusted() in whole seconds.
 * isActive combines the remaining time with the status. Several getters turn missing or malformed
 * fields into defaults: empty strings, an empty list, or 0 for ids that do not parse as ints.
 */
package no.syrorix.mobillett.model;

import android.content.Context;
import android.graphics.Color;

import com.google.gson.annotations.SerializedName;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import no.syrorix.android.restserviceutils.exceptions.NoSuchLinkException;
import no.syrorix.android.restserviceutils.resource.Link;
import no.syrorix.android.restserviceutils.resource.Resource;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.utility.Time;

public class Ticket extends Resource {
    public static final String EXTRA_TICKET_ID = "no.syrorix.mobillett.model.Ticket.extra.TICKET_ID";

    public enum Status {
        INACTIVE,

        COMPLETED,

        PENDING,

        OWNED_BY_OTHER_DEVICE,

        REFUNDED
    }

    @SerializedName("id")
    private String id;

    @SerializedName("serial")
    private String serial;

    @SerializedName("status")
    private Status status;

    @SerializedName("ticketTypeCategoryId")
    private String ticketTypeCategoryId;

    @SerializedName("categoryName")
    private String categoryName;

    @SerializedName("numberOfZones")
    private int numberOfZones;

    @SerializedName("maximumNumberOfMoves")
    private int maximumNumberOfMoves;

    @SerializedName("numberOfMoves")
    private int numberOfMoves;

    @SerializedName("controlCode")
    private String controlCode;

    @SerializedName("purchaseTime")
    private Date purchaseTime;

    @SerializedName("title")
    private String title;

    @SerializedName("disclaimer")
    private String disclaimer;

    /**
     * Control color as a hexadecimal code
     */
    @SerializedName("controlColor")
    private String controlColor;

    @SerializedName("ticketItems")
    private List<TicketElement> ticketElements;

    @SerializedName("cipherinoId")
    private String cipherinoId;

    @SerializedName("countdown")
    private CountDown countDown;

    @SerializedName("canBeSent")
    private boolean canBeSent;

    /**
     * Can be null.
     */
    @SerializedName("paymentChannelName")
    private String paymentChannelName;

    @SerializedName("companyName")
    private String companyName;

    @SerializedName("companyOrgNr")
    private String companyOrgNr;

    @SerializedName("activatedTime")
    private Date activatedTime;

    @SerializedName("validTo")
    private Date validTo;

    @SerializedName("validFrom")
    private Date validFrom;

    @SerializedName("amount")
    private double amount;

    @SerializedName("vatPercentage")
    private double vatPercentage;

    @SerializedName("vatAmount")
    private double vatAmount;

    @SerializedName("vatBase")
    private double vatBase;

    //region Links
    public Link<Ticket> getSelfLink() throws NoSuchLinkException {
        return getLink("self");
    }

    public Link getQrCodeLink() throws NoSuchLinkException {
        return getLink("qrCode");
    }

    public Link<byte[]> getSecurityAnimationLink() throws NoSuchLinkException {
        return getLink(byte[].class, "securityAnimation");
    }

    public Link getReceiptLink() throws NoSuchLinkException {
        return getLink("receipt");
    }

    public Link getPictogramLink() throws NoSuchLinkException {
        return getLink("pictogram");
    }

    public Link<TicketOrderResponse> getReBuyLink() throws NoSuchLinkException {
        return getLink(TicketOrderResponse.class, "rebuy");
    }

    public Link<MovedTicketResponse> getMoveTicketLink() throws NoSuchLinkException {
        return getLink(MovedTicketResponse.class, "moveTicketToDevice");
    }

    public Link getActivateLink() throws NoSuchLinkException {
        return getLink("activate");
    }

    public Link getOperatorLogoLink() throws NoSuchLinkException {
        return getLink("operatorLogo");
    }

    //endregion

    //region Properties
    public String getId() {
        return id;
    }

    public String getSerial() {
        return serial;
    }

    public String getCompanyOrgNr() {
        return companyOrgNr;
    }

    public Date getValidToDate() {
        return validTo;
    }

    public String getControlCode() {
        return controlCode;
    }

    public double getAmount() {
        return amount;
    }

    public double getVatPercentage() {
        return vatPercentage;
    }

    public double getVatAmount() {
        return vatAmount;
    }

    public double getVatBase() {
        return vatBase;
    }

    /**
     * vatPercentage holds a fraction. For example, 0.255 becomes 25.5 and prints as "25.5 %", with
     * the decimal separator of the default locale. 0.12 prints as "12 %", because no fraction
     * digits are forced.
     */
    public String getVatPercentageFormatted() {
        double percent = vatPercentage * 100;

        final NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setMinimumFractionDigits(0);

        return numberFormat.format(percent) + " %";
    }

    public Date getPurchasedTime() {
        return purchaseTime;
    }

    /**
     * A null list becomes a new empty list. A present list is returned as the field itself, so
     * changes to it affect this ticket.
     */
    public List<TicketElement> getElements() {
        return ticketElements == null ? new ArrayList<TicketElement>() : ticketElements;
    }

    public Status getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        // Uses getCategoryName, so a missing category prints as empty. purchaseTime must be
        // non-null here.
        return "Status: " + status +
                " PaymentChannelType: " + getCategoryName() +
                " Purchasetime: " + purchaseTime.toString();
    }

    /**
     * controlColor holds hex digits without "#". Color.parseColor throws IllegalArgumentException
     * if the result is not a valid color string.
     */
    public int getControlColor() {
        return Color.parseColor("#" + controlColor);
    }

    /**
     * Calling equals on the constant keeps a null status from throwing.
     */
    public boolean isOwnedByOtherDevice() {
        return Status.OWNED_BY_OTHER_DEVICE.equals(getStatus());
    }

    /**
     * A null disclaimer becomes an empty string, so callers can display it directly.
     */
    public String getDisclaimer() {
        return disclaimer == null ? "" : disclaimer;
    }

    public int getNumberOfMovesDone() {
        return numberOfMoves;
    }

    public int getMaxNumberOfMoves() {
        return maximumNumberOfMoves;
    }

    /**
     * Example: 3725 seconds left gives 62 minutes, which becomes 60.
     */
    public int getTimeLeftInHalfQuartersOfHours() {
        int minutesLeft = getSecondsLeft() / 60;
        return minutesLeft - minutesLeft % 15; // round down to a multiple of 15 minutes
    }

    public String getCategoryName() {
        return categoryName == null ? "" : categoryName;
    }

    /**
     * Whole seconds between validFrom and validTo, never below 0, and both dates must be set. For
     * example, dates 90 minutes apart give 5400.
     */
    public int getDurationInSeconds() {
        return (int) Math.max(0, (validTo.getTime() - validFrom.getTime()) / 1000);
    }

    public boolean isSendable() {
        return canBeSent;
    }

    /**
     * Returns an empty string when no channel name was sent; otherwise it inserts the name into
     * the paid_by_x string resource.
     */
    public String getPaymentChannelName(Context context) {
        return paymentChannelName == null ? "" : String.format(context.getString(R.string.paid_by_x), paymentChannelName);
    }



    /**
     * Not clamped, so the value turns negative once validFrom has passed.
     */
    public int getSecondsLeftToStart() {
        long validFromSeconds = validFrom.getTime() / 1000;
        long nowSeconds = Time.nowAdjusted().getTime() / 1000;

        return (int) (validFromSeconds - nowSeconds);
    }

    /**
     * Clamped at 0, so an expired ticket reports 0 instead of a negative count.
     */
    public int getSecondsLeft() {
        long validToSeconds = validTo.getTime() / 1000;
        long nowSeconds = Time.nowAdjusted().getTime() / 1000;

        return (int) Math.max(0, (validToSeconds - nowSeconds));
    }

    /**
     * Example: a duration of 5400 with 1800 left gives 3600. Before validFrom the remaining time
     * exceeds the duration, so the result is negative.
     */
    public int getSecondsPassed() {
        return getDurationInSeconds() - getSecondsLeft();
    }

    /**
     * True exactly when looking up the "rebuy" link does not throw NoSuchLinkException.
     */
    public boolean isReBuyable() {
        try {
            getReBuyLink();
        } catch (NoSuchLinkException e) {
            return false;
        }
        return true;
    }

    /**
     * ticketTypeCategoryId arrives as a string. Null or non-numeric text prints a stack trace and
     * yields 0.
     */
    public int getTicketTypeCategoryId() {
        try {
            return Integer.parseInt(ticketTypeCategoryId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Same rule as the category id: the result is 0 when the value is null or not an int.
     */
    public int getCipherinoId() {
        try {
            return Integer.parseInt(cipherinoId);
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    public CountDown getCountDown() {
        return countDown;
    }

    /**
     * INACTIVE and REFUNDED never count as active. COMPLETED, PENDING and OWNED_BY_OTHER_DEVICE
     * count only while getSecondsLeft() is above 0.
     */
    public boolean isActive(Context context) {
        return !Status.INACTIVE.equals(getStatus()) &&
                !Status.REFUNDED.equals(getStatus()) &&
                getSecondsLeft() > 0;
    }
    //endregion
}
