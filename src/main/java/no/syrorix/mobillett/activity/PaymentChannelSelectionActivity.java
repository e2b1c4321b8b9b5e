/*
 * Shows the payment channels in a vertical list and stores the channel the user taps as the app's
 * chosen payment channel. init needs the adapter and list fields set before it runs.
 */
package no.syrorix.mobillett.activity;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import no.syrorix.mobillett.adapter.PaymentOptionsAdapter;
import no.syrorix.mobillett.view.SilverDividerItemDecoration;

public class PaymentChannelSelectionActivity
        extends MobillettActivity {
    protected PaymentOptionsAdapter paymentChannelAdapter;

    protected RecyclerView paymentChannelList;

    protected void init() {
        paymentChannelAdapter.loadPaymentChannels(false, false);

        // Nested scrolling is turned off, so the list does not take part in a parent's nested
        // scroll.
        paymentChannelList.setNestedScrollingEnabled(false);
        paymentChannelList.addItemDecoration(new SilverDividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        paymentChannelList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        paymentChannelList.setAdapter(paymentChannelAdapter);

        paymentChannelAdapter.setOnItemClickListener((position, view, channel) -> {
            String selectedPaymentChannelId = app.getPrefs().getPaymentChannelId();
            // The preference is written only when the tapped id differs from the stored one;
            // tapping the current channel changes nothing.
            if (!channel.getId().equals(selectedPaymentChannelId)) {
                app.getPrefs().setPaymentChannelId(channel.getId());
            }
        });
    }
}
