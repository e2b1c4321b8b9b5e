/*
 * Shows the logged-in user's saved credit cards and lets the user add, edit and delete them.
 * Adding opens CreditCardWebActivity for a result; on success the new card opens in the edit
 * dialog, and dismissing that dialog either returns RESULT_OK to the caller when doPurchaseAfter
 * is set or refreshes the list. Save and delete run through a BackgroundLoader behind a progress
 * overlay. Those flows and dialog dismissal end by calling bind, which rebuilds the adapter from
 * the cached user's card list.
 */
package no.syrorix.mobillett.activity;

import android.content.Context;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import no.syrorix.android.architectureutils.adapter.RecyclerViewAdapterBase;
import no.syrorix.android.architectureutils.util.Keyboard;
import no.syrorix.android.architectureutils.view.ProgressOverlayView;
import no.syrorix.android.restserviceutils.exceptions.LinkNotResolvedException;
import no.syrorix.android.restserviceutils.exceptions.NoSuchLinkException;
import no.syrorix.android.restserviceutils.task.BackgroundLoader;
import no.syrorix.android.restserviceutils.task.SimpleBackgroundTask;
import no.syrorix.mobillett.adapter.CreditCardPaymentAdapter;
import no.syrorix.mobillett.dialog.DialogFactory;
import no.syrorix.mobillett.exception.CreditCardNotFoundException;
import no.syrorix.mobillett.exception.NotLoggedInException;
import no.syrorix.mobillett.interfaces.CreditCardDialogListener;
import no.syrorix.mobillett.model.PaymentMethodCreditCard;
import no.syrorix.mobillett.model.User;
import no.syrorix.mobillett.view.CreditCardPaymentItemView;

public class CreditCardListActivity extends MobillettActivity implements CreditCardDialogListener, RecyclerViewAdapterBase.OnItemClickListener<PaymentMethodCreditCard, CreditCardPaymentItemView> {

    /**
     * Request code matched in onActivityResult to route the web activity's reply to
     * onCreditCardAddResult.
     */
    static final int REQUEST_ADD_CREDIT_CARD = 0;

    protected RecyclerView listView;

    protected ProgressOverlayView progressOverlay;

    protected CreditCardPaymentAdapter adapter;

    /**
     * Set from launch extras; when true, onResume opens the add-card flow once.
     */
    protected boolean doAddCard;

    /**
     * When true, the next dialog dismissal ends this screen with RESULT_OK instead of leaving the
     * user on the list.
     */
    protected boolean doPurchaseAfter;

    protected void afterViews() {
        adapter.setOnItemClickListener(this);
        listView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        listView.setNestedScrollingEnabled(false);
        listView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (doAddCard) {
            // Cleared before launching, because returning from the web activity resumes this
            // screen again and would otherwise start a second add.
            doAddCard = false;
            addCard();
        }

        bind();
    }

    protected void bind() {
        // The adapter is always cleared first, so a logged-out user or a failed lookup leaves an
        // empty list rather than stale cards.
        adapter.clear();
        try {
            if (app.isLoggedIn()) {
                adapter.addAll(app.getUser().getCreditCards());
            }
        } catch (NotLoggedInException | NoSuchLinkException | LinkNotResolvedException e ) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    protected void addCard() {
        CreditCardWebActivity_.intent(this).startForResult(REQUEST_ADD_CREDIT_CARD);
    }

    protected void onCreditCardAddResult(int resultCode, String creditCardId) {
        if (resultCode == RESULT_OK) {
            try {
                // The card is looked up in the user's cached list by the id the web activity
                // returned; the dialog is opened with true here, while the item-click path passes
                // false.
                final PaymentMethodCreditCard creditCard = app.getUser().getCreditCardById(creditCardId, app);
                Keyboard.show(DialogFactory.createEditCreditcardAlertDialog(this, creditCard, true, this));
            } catch (NotLoggedInException | CreditCardNotFoundException | NoSuchLinkException | LinkNotResolvedException e) {
                // Any lookup failure cancels the whole flow, so the caller does not go on as if a
                // card had been added.
                setResult(RESULT_CANCELED);
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            // Ends this screen with RESULT_CANCELED even when the add was started from the button
            // on the list.
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onDialogDismissed() {
        if (doPurchaseAfter) {
            doPurchaseAfter = false;
            // finish does not stop execution, so bind below still runs on the finishing screen.
            setResult(RESULT_OK);
            finish();
        }
        bind();
    }

    @Override
    public void onCreditCardSave(final PaymentMethodCreditCard creditCard) {
        BackgroundLoader<PaymentMethodCreditCard> taskRunner = new BackgroundLoader<>(this, new SimpleBackgroundTask<PaymentMethodCreditCard>() {
            @Override
            public void onLoadStart() {
                progressOverlay.show();
            }

            @Override
            public PaymentMethodCreditCard onLoadExecute() throws Exception {
                // The card the PUT returns is not used; onLoadEnd redraws from the cached user
                // list instead.
                return creditCard.getSelfLink().httpPut(api.getRestTemplate(), creditCard);
            }

            @Override
            public void onLoadSuccess(PaymentMethodCreditCard card) {
            }

            @Override
            public void onLoadEnd(Context context) {
                // Skips the UI work when the screen is already closing, for example after
                // onDialogDismissed finished it; runs after success and failure alike.
                if (!isFinishing()) {
                    progressOverlay.hide();
                    bind();
                }
            }
        });

        taskRunner.start();
    }
    @Override
    public void onCreditCardDelete(final PaymentMethodCreditCard creditCard) {
        BackgroundLoader<User> taskRunner = new BackgroundLoader<>(this, new SimpleBackgroundTask<User>() {
            @Override
            public void onLoadStart() {
                progressOverlay.show();
            }

            @Override
            public User onLoadExecute() throws Exception {
                // After the delete, the card list is downloaded again so that bind in onLoadEnd no
                // longer shows the removed card.
                creditCard.getSelfLink().httpDelete(api.getRestTemplate());
                return app.getUser().downloadCreditCards(api.getRestTemplate());
            }

            @Override
            public void onLoadSuccess(User user) {
            }

            @Override
            public void onLoadEnd(Context context) {
                if (!isFinishing()) {
                    progressOverlay.hide();
                    bind();
                }
            }
        });

        taskRunner.start();
    }

    @Override
    public void onItemClick(int position, CreditCardPaymentItemView view, PaymentMethodCreditCard item) {
        // Opens the same dialog as the add path but with false; this activity receives the
        // dialog's save, delete and dismiss callbacks.
        Keyboard.show(DialogFactory.createEditCreditcardAlertDialog(this, item, false, this));
    }

}
