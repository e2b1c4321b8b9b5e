/*
 * Shows the external web page where the user adds a credit card, then refreshes the user's cached
 * cards and returns the new card's id to the caller. The page address comes from the logged-in
 * user, and any problem getting it is reported as NoSuchLinkException, the single checked
 * exception this override declares. The result extra is set only after the refresh succeeds, so
 * the list screen looks the card up once the cached cards include it.
 */
package no.syrorix.mobillett.activity;

import android.content.Context;
import android.content.Intent;

import no.syrorix.android.architectureutils.externalpayment.ExternalPaymentWebViewActivity;
import no.syrorix.android.restserviceutils.exceptions.NoSuchLinkException;
import no.syrorix.android.restserviceutils.task.BackgroundLoader;
import no.syrorix.android.restserviceutils.task.SimpleBackgroundTask;
import no.syrorix.mobillett.api.API;
import no.syrorix.mobillett.exception.NotLoggedInException;
import no.syrorix.mobillett.model.User;
import no.syrorix.mobillett.utility.MobillettApplication;

public class CreditCardWebActivity extends ExternalPaymentWebViewActivity {

    /**
     * Same key string as CreditCardListActivity_.CREDIT_CARD_ID_EXTRA, which the list screen
     * reads.
     */
    public static final String EXTRA_CREDIT_CARD_ID = "no.syrorix.mobillett.extra.CREDIT_CARD_ID";

    API api;

    @Override
    protected String getExternalPaymentUrl() throws NoSuchLinkException {
        String url = "";
        try {
            User user = ((MobillettApplication)getApplicationContext()).getUser();
            if (user == null) {
                // A missing user and a not-logged-in state both surface as NoSuchLinkException, so
                // callers handle a single type.
                throw new NoSuchLinkException("User object is not set");
            } else {
                url = user.getAddCreditCardUrl();
            }
        } catch (NotLoggedInException e) {
            e.printStackTrace();
            throw new NoSuchLinkException(e.getMessage());
        }
        return url;
    }

    @Override
    public void onExternalPaymentSuccess(final String paymentMethodId) {
        BackgroundLoader<Void> taskRunner = new BackgroundLoader<>(this, new SimpleBackgroundTask<Void>() {
            @Override
            public void onLoadStart() {
                // Loading is switched on here and off in onLoadEnd, so it clears whether the
                // refresh succeeds or fails.
                setIsLoading(true);
            }

            @Override
            public Void onLoadExecute() throws Exception {
                // refresh the user's credit cards so the list contains the new card
                ((MobillettApplication)getApplicationContext()).getUser().downloadCreditCards(api.getRestTemplate());
                return null;
            }

            @Override
            public void onLoadSuccess(Void v) {
                // Reached only when the refresh succeeded; if it fails, this method sets no
                // result.
                Intent result = new Intent();
                result.putExtra(EXTRA_CREDIT_CARD_ID, paymentMethodId);
                setResult(RESULT_OK, result);
                finish();
            }

            @Override
            public void onLoadEnd(Context context) {
                setIsLoading(false);
            }
        });

        taskRunner.start();

    }
}
