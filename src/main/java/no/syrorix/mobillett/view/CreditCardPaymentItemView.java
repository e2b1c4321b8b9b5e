/*
 * A list row for a saved credit card. bind shows the card's name and expiry, and its number mask
 * padded to 16 characters in groups of four. It also loads the card logo from its icon link and
 * shows an overlay text when the card is expired. The view fields are assigned by
 * CreditCardPaymentItemView_ after inflation.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import no.syrorix.android.architectureutils.adapter.ViewWrapper;
import no.syrorix.android.restserviceutils.exceptions.NoSuchLinkException;
import no.syrorix.mobillett.model.PaymentMethodCreditCard;

public class CreditCardPaymentItemView extends RelativeLayout implements ViewWrapper.Binder<PaymentMethodCreditCard> {

    protected TextView nickView;

    protected TextView maskView;

    protected TextView expiryView;

    protected ImageView logoView;

    protected TextView overlayTextView;

    public CreditCardPaymentItemView(Context context) {
        this(context, null, 0);
    }

    public CreditCardPaymentItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CreditCardPaymentItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The row fills the parent's width and wraps its content's height.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(params);
    }

    @Override
    public void bind(PaymentMethodCreditCard card) {
        nickView.setText(card.getName());
        expiryView.setText(card.getExpiryString());
        // Spaces are stripped before padding, so a mask already grouped is regrouped the same way.
        String mask = card.getMask().replaceAll(" ", "");
        // Left-pads with '*', e.g. "1234" becomes "************1234" and then "**** **** ****
        // 1234". A mask longer than 16 keeps all its extra characters in the last group.
        while (mask.length() < 16) {
            mask = "*" + mask;
        }
        String maskFormatted = mask.substring(0, 4) + " " + mask.substring(4, 8) + " " + mask.substring(8, 12) + " " + mask.substring(12, mask.length());
        maskView.setText(maskFormatted);

        try {
            // Picasso loads the icon asynchronously into logoView. The link lookup throws
            // NoSuchLinkException when the card has none.
            Picasso.get().load(card.getIconLink().getUrl()).into(logoView);
        } catch (NoSuchLinkException ex) {
            // Clears any logo set by an earlier bind of this view.
            logoView.setImageDrawable(null);
        }

        overlayTextView.setVisibility(card.isExpired() ? View.VISIBLE : View.GONE);
    }

}
