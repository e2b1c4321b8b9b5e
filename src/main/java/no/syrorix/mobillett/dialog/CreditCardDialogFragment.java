/*
 * Lets the user pick a payment card from a list in a dialog. newInstance stores the cards in the
 * arguments, onCreate restores them and gets the adapter, and onCreateDialog fills the list and
 * wires the item and add-card clicks. Tapping a non-expired card reports it to the listener and
 * closes the dialog. The add button opens CreditCardListActivity to add a card and then purchase.
 */
package no.syrorix.mobillett.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.activity.CreditCardListActivity_;
import no.syrorix.mobillett.adapter.CreditCardPaymentAdapter;
import no.syrorix.mobillett.adapter.CreditCardPaymentAdapter_;
import no.syrorix.mobillett.fragments.AutomatFragment;
import no.syrorix.mobillett.model.PaymentMethodCreditCard;

public class CreditCardDialogFragment extends AppCompatDialogFragment {

    public interface OnCreditCardClickListener {
        void onCreditCardClick(PaymentMethodCreditCard creditCard);
    }

    private static final String EXTRA_CREDIT_CARDS = "no.syrorix.mobillett.extra.CREDIT_CARDS";

    /**
     * Obtained in onCreate from the generated factory and reused each time the dialog is built.
     */
    private CreditCardPaymentAdapter adapter;

    private List<PaymentMethodCreditCard> creditCards;
    private CreditCardDialogFragment.OnCreditCardClickListener listener;

    public static CreditCardDialogFragment newInstance(List<PaymentMethodCreditCard> creditCards) {
        Bundle args = new Bundle(2);
        // The list is copied into an ArrayList so it can be stored as a Serializable argument.
        args.putSerializable(EXTRA_CREDIT_CARDS, new ArrayList<>(creditCards));

        CreditCardDialogFragment fragment = new CreditCardDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This cast is unchecked and relies on the arguments having been set by newInstance.
        creditCards = (ArrayList<PaymentMethodCreditCard>) getArguments().getSerializable(EXTRA_CREDIT_CARDS);
        adapter = CreditCardPaymentAdapter_.getInstance_(getContext());

        // The retained instance keeps the adapter and the listener across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog closes on every pause. State loss is allowed, so this works even after state
        // has been saved.
        dismissAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.creditcard_dialog_list, null);

        // onCreateDialog can run again on the retained instance with the same adapter, and
        // clearing it first prevents duplicate rows.
        adapter.clear();
        adapter.addAll(creditCards);

        RecyclerView recyclerView = view.findViewById(R.id.list);
        // Scrolling stays inside the list rather than passing to an enclosing scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener((index, v, item) -> {
            // Taps on expired cards are ignored and the dialog stays open, which is also what
            // happens when no listener is set.
            if (listener != null && ! item.isExpired()) {
                listener.onCreditCardClick(item);
                dismiss();
            }
        });

        // With a target fragment the result returns to that fragment, otherwise to the host
        // context; REQUEST_CONFIRM_CAN_PAY is what the receiver must match.
        view.findViewById(R.id.add).setOnClickListener(v -> {
            (getTargetFragment() != null ? CreditCardListActivity_.intent(getTargetFragment()) : CreditCardListActivity_.intent(getContext()))
                    .doAddCard(true)
                    .doPurchaseAfter(true)
                    .startForResult(AutomatFragment.REQUEST_CONFIRM_CAN_PAY);
        });

        AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                .setView(view)
                .create();

        // A transparent window background leaves only the inflated layout's own background
        // visible.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        return alertDialog;
    }

    /**
     * Returns this so the setter can be chained after newInstance.
     */
    public CreditCardDialogFragment setOnCardSelectedListener(CreditCardDialogFragment.OnCreditCardClickListener listener) {
        this.listener = listener;
        return this;
    }
}
