/*
 * Reports an entered amount either as a valid double or, if invalid, as an error message.
 */
package no.syrorix.mobillett.interfaces;

public interface AmountEnteredListener {

    void validAmountEntered(double amount);

    void invalidAmountEntered(String errorMessage);
}
