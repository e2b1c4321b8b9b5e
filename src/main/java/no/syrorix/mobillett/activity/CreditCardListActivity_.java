/*
 * Concrete subclass of CreditCardListActivity that builds its collaborators, reads its two boolean
 * launch flags from the intent extras, sets the layout and finds its views. It also wires the
 * add-card button before afterViews runs. onCreate installs this instance's OnViewChangedNotifier
 * while init_ registers the listener, and the later setContentView call triggers onViewChanged.
 * onActivityResult turns the add-card reply into a call to onCreditCardAddResult, and
 * IntentBuilder_ sets the flags and starts the screen from a Context or a support Fragment.
 */
package no.syrorix.mobillett.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.adapter.CreditCardPaymentAdapter_;
import no.syrorix.mobillett.api.API_;
import no.syrorix.mobillett.prefs.SecurityPreferences_;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CreditCardListActivity_
    extends CreditCardListActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Must equal the key CreditCardWebActivity puts its result under, since onActivityResult reads
     * the card id by this name.
     */
    public final static String CREDIT_CARD_ID_EXTRA = "no.syrorix.mobillett.extra.CREDIT_CARD_ID";
    /**
     * Both flag names are used by the builder when writing and by injectExtras_ when reading, so
     * the two always agree.
     */
    public final static String DO_ADD_CARD_EXTRA = "doAddCard";
    public final static String DO_PURCHASE_AFTER_EXTRA = "doPurchaseAfter";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object> ();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The registration inside init_ goes to this notifier; the earlier one is restored after
        // super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are injected here, before super.onCreate and before onResume reads doAddCard.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Triggers onViewChanged, which binds the views and calls afterViews, so init_ must have
        // set the adapter first.
        setContentView(R.layout.activity_creditcards_list);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        securityPrefs = new SecurityPreferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        api = API_.getInstance_(this, null);
        adapter = CreditCardPaymentAdapter_.getInstance_(this, null);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every variant notifies, so replacing the content view runs the view lookup and
        // afterViews again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static CreditCardListActivity_.IntentBuilder_ intent(Context context) {
        return new CreditCardListActivity_.IntentBuilder_(context);
    }

    public static CreditCardListActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new CreditCardListActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Unchecked cast; a class never stored returns null.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        listView = hasViews.internalFindViewById(R.id.card_list);
        progressOverlay = hasViews.internalFindViewById(R.id.progress_overlay);
        {
            View view = hasViews.internalFindViewById(R.id.add_card_button);
            // The null check skips the click wiring when the layout has no add button.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CreditCardListActivity_.this.addCard();
                    }
                });
            }
        }
        // Runs only after the view fields are looked up, since afterViews configures listView.
        afterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // A flag is overwritten only when its key is present, so an absent extra keeps the
            // current value, which is false on first launch.
            if (extras_.containsKey(DO_ADD_CARD_EXTRA)) {
                doAddCard = extras_.getBoolean(DO_ADD_CARD_EXTRA);
            }
            if (extras_.containsKey(DO_PURCHASE_AFTER_EXTRA)) {
                doPurchaseAfter = extras_.getBoolean(DO_PURCHASE_AFTER_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reading the extras lets a new intent change the flags; a new doAddCard takes effect
        // at the next onResume.
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the add-card request code is handled; any other reply is ignored here.
        switch (requestCode) {
            // Missing data or extras become an empty Bundle, which gives a null card id.
            case REQUEST_ADD_CREDIT_CARD:
                Bundle extras_ = data!= null && data.getExtras()!= null? data.getExtras(): new Bundle();
                String creditCardId = extras_.getString(CREDIT_CARD_ID_EXTRA);
                onCreditCardAddResult(resultCode, creditCardId);
                break;
        }
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<CreditCardListActivity_.IntentBuilder_>
    {

        private Fragment fragment;

        public IntentBuilder_(Context context) {
            super(context, CreditCardListActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), CreditCardListActivity_.class);
            this.fragment = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Same dispatch order as the other builder: fragment first, then an Activity context
            // with options, otherwise a plain start that delivers no result.
            if (fragment!= null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Example: intent(this).doAddCard(true).doPurchaseAfter(true).startForResult(code) opens
         * the add flow right away and returns RESULT_OK once the new card's dialog is dismissed.
         */
        public CreditCardListActivity_.IntentBuilder_ doAddCard(boolean doAddCard) {
            return super.extra(DO_ADD_CARD_EXTRA, doAddCard);
        }

        public CreditCardListActivity_.IntentBuilder_ doPurchaseAfter(boolean doPurchaseAfter) {
            return super.extra(DO_PURCHASE_AFTER_EXTRA, doPurchaseAfter);
        }

    }

}
