/*
 * Callbacks from a credit card dialog for deleting or saving a card and for its dismissal.
 */
package no.syrorix.mobillett.interfaces;

import no.syrorix.mobillett.model.PaymentMethodCreditCard;

public interface CreditCardDialogListener {
    void onCreditCardDelete(PaymentMethodCreditCard creditCard);
    void onCreditCardSave(PaymentMethodCreditCard creditCard);
    void onDialogDismissed();
}
