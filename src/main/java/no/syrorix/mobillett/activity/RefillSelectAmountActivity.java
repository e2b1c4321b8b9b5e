/*
 * afterViews must run after adapter and amountListView are set: it fills the list and ties each
 * row to its amount. Both ways of choosing an amount end in validAmountEntered, which starts the
 * payment method screen under REQUEST_PAYMENT_METHOD, and onPaymentMethodResult handles the answer
 * from that screen.
 */
package no.syrorix.mobillett.activity;

import android.app.Activity;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import no.syrorix.mobillett.R;

import no.syrorix.mobillett.adapter.SingleLineItemAdapter;
import no.syrorix.mobillett.dialog.DialogFactory;
import no.syrorix.mobillett.interfaces.AmountEnteredListener;
import no.syrorix.mobillett.utility.FormatTools;
import no.syrorix.mobillett.view.SilverDividerItemDecoration;

/**
 * First step of an account refill: one of the account's refill amounts, or a custom amount within
 * its limits, then the payment method. The refill's result is this screen's result.
 */
public class RefillSelectAmountActivity extends MobillettActivity implements AmountEnteredListener {

    public static final int REQUEST_PAYMENT_METHOD = 1;

    protected SingleLineItemAdapter<String> adapter;

    protected RecyclerView amountListView;

    protected void afterViews() {
        final List<Integer> amounts = new ArrayList<>();
        // Any failure in reading the account leaves the list empty, so only the custom amount
        // button remains.
        try {
            amounts.addAll(app.getUser().getAccount().getRefillAmounts());
        } catch (Exception e) {
            // Without the account only the custom amount is offered.
        }
        for (Integer amount : amounts) {
            adapter.add("kr " + FormatTools.monetary(amount));
        }
        amountListView.addItemDecoration(new SilverDividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        amountListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        amountListView.setAdapter(adapter);
        // Row positions match list indexes because the labels were added in the same order: with
        // amounts 100 and 200, a click on position 1 passes 200.
        adapter.setOnItemClickListener((position, view, label) -> validAmountEntered(amounts.get(position)));
    }

    protected void onCustomAmountClick() {
        DialogFactory.createAmountDialog(this, this);
    }

    @Override
    public void validAmountEntered(double amount) {
        RefillSelectPaymentMethodActivity_.intent(this).amount(amount).startForResult(REQUEST_PAYMENT_METHOD);
    }

    @Override
    public void invalidAmountEntered(String errorMessage) {
        // The given message is not shown; a fixed text is shown instead.
        Toast.makeText(this, R.string.invalid_refill_amount, Toast.LENGTH_SHORT).show();
    }

    protected void onPaymentMethodResult(int resultCode) {
        // Any other result leaves this screen open for another choice.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
