/*
 * Row for choosing a PaymentChannel: it shows an icon, name and optional subtitle, and a radio
 * button marked when the channel's id matches the one saved in the application's preferences. It
 * also offers a loading state that spins only on the checked row and locks the others. Its view
 * fields are assigned by PaymentOptionView_, so bind and the setters need such an instance.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import no.syrorix.android.architectureutils.adapter.ViewWrapper;
import no.syrorix.android.restserviceutils.exceptions.NoSuchLinkException;
import no.syrorix.mobillett.exception.NotLoggedInException;
import no.syrorix.mobillett.model.PaymentChannel;
import no.syrorix.mobillett.model.User;
import no.syrorix.mobillett.utility.MobillettApplication;

public class PaymentOptionView extends RelativeLayout implements ViewWrapper.Binder<PaymentChannel> {
    protected ImageView iconView;
    protected TextView paymentNameView;
    protected TextView paymentInfoView;
    protected RadioButton radioButton;
    protected ProgressBar progressBar;

    public PaymentOptionView(Context context) {
        this(context, null);
    }

    public PaymentOptionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaymentOptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Never throws for a logged-out user: in layout preview there is no application to ask, and
     * NotLoggedInException is caught, so both cases return a fresh empty User.
     */
    public User getUser() {
        if (isInEditMode()) {
            return new User();
        } else {
            try {
                return ((MobillettApplication)getContext().getApplicationContext()).getUser();
            } catch (NotLoggedInException e) {
                return new User();
            }
        }
    }

    @Override
    public void bind(PaymentChannel paymentChannel) {
        // The type's icon resource is set first and stays as the fallback when the channel has no
        // icon link; otherwise Picasso later replaces it with the downloaded image.
        iconView.setImageResource(paymentChannel.getType().getIconResId());
        paymentNameView.setText(paymentChannel.getName());

        String info = paymentChannel.getSubtitle(getContext());
        paymentInfoView.setText(info);
        // A null or empty subtitle hides the info line, so the name takes the whole row.
        paymentInfoView.setVisibility(TextUtils.isEmpty(info) ? GONE : VISIBLE);

        try {
            Picasso.get().load(paymentChannel.getIconLink().getUrl()).into(iconView);
        } catch (NoSuchLinkException e) {
            // ignore missing image
        }

        // Set checked if this is the selected option
        String selectedOptionId = ((MobillettApplication)getContext().getApplicationContext()).getPrefs().getPaymentChannelId();
        // If no channel id is stored, equals gets null and the row is left unchecked.
        setChecked(paymentChannel.getId().equals(selectedOptionId));
    }

    public void setChecked(boolean checked) {
        radioButton.setChecked(checked);
    }


    /**
     * Reads the radio button's checked state, so call it after bind or setChecked; for example,
     * loading on an unchecked row gives an invisible spinner and a disabled radio, and not loading
     * always gives an invisible spinner and an enabled radio.
     */
    public void setIsLoading(boolean isLoading) {
        progressBar.setVisibility((isLoading && radioButton.isChecked()) ? VISIBLE : INVISIBLE);
        radioButton.setEnabled(radioButton.isChecked() || !isLoading);
    }

    /**
     * Only hides the radio button; its checked state is kept, so setIsLoading still treats a
     * checked row as the selected one.
     */
    public void setIsDirectSelection(boolean isDirect) {
        radioButton.setVisibility(isDirect ? GONE : VISIBLE);
    }
}
