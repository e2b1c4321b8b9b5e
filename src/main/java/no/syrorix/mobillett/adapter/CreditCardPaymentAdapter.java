/*
 * Recycler adapter for credit card payment methods; each PaymentMethodCreditCard is shown in a
 * CreditCardPaymentItemView built from the context field, which must be filled before the first
 * row is created.
 */
package no.syrorix.mobillett.adapter;

import android.content.Context;
import android.view.ViewGroup;

import no.syrorix.android.architectureutils.adapter.RecyclerViewAdapterBase;
import no.syrorix.mobillett.model.PaymentMethodCreditCard;
import no.syrorix.mobillett.view.CreditCardPaymentItemView;
import no.syrorix.mobillett.view.CreditCardPaymentItemView_;

public class CreditCardPaymentAdapter extends RecyclerViewAdapterBase<PaymentMethodCreditCard, CreditCardPaymentItemView>
{

    protected Context context;

    @Override
    protected CreditCardPaymentItemView onCreateItemView(ViewGroup parent, int viewType) {
        return CreditCardPaymentItemView_.build(context);
    }

}
