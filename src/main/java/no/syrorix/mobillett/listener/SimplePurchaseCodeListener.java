/*
 * Adapter for PurchaseCodeListener, so subclasses override only the callbacks they need. Three
 * callbacks do nothing here, and an invalid code shows a short toast using the context given to
 * the constructor.
 */
package no.syrorix.mobillett.listener;

import android.content.Context;
import android.widget.Toast;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.interfaces.PurchaseCodeListener;

public abstract class SimplePurchaseCodeListener implements PurchaseCodeListener {

    private final Context context;

    public SimplePurchaseCodeListener(Context context) {
        this.context = context;
    }

    @Override
    public void onPurchaseCodeEntered(String purchaseCode) {

    }

    @Override
    public void onPurchaseCodeCanceled() {

    }

    @Override
    public void onPurchaseCodeValid() {

    }

    @Override
    public void onPurchaseCodeInvalid() {
        Toast.makeText(context, R.string.msg_invalid_purchasecode, Toast.LENGTH_SHORT).show();
    }
}
