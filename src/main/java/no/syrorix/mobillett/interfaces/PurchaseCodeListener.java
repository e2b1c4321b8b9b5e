/*
 * Callbacks for entering a purchase code, cancelling entry, and the code's validity result.
 */
package no.syrorix.mobillett.interfaces;

public interface PurchaseCodeListener {

    void onPurchaseCodeEntered(String purchaseCode);

    void onPurchaseCodeCanceled();

    void onPurchaseCodeValid();

    void onPurchaseCodeInvalid();
}
