/*
 * Adds the setup that SettingsFragment relies on. onCreate makes this fragment's notifier the
 * current one, so init_ can register the fragment as a view listener and assign api before the
 * parent's onCreate runs. onCreateView uses the parent's view, or inflates fragment_settings when
 * the parent returns none. onViewCreated then fires onViewChanged, which looks up the child views,
 * attaches click handlers that forward to the parent, and calls afterViews. onDestroyView drops
 * every view reference and raises viewDestroyed_, which the overridden bind checks before it runs
 * the parent's bind on the UI thread.
 */
package no.syrorix.mobillett.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.chip.Chip;

import java.util.HashMap;
import java.util.Map;

import no.syrorix.android.architectureutils.view.ProgressOverlayView;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.api.API_;
import no.syrorix.mobillett.view.LoginView;
import no.syrorix.mobillett.view.SimpleListItemView;
import no.syrorix.mobillett.view.ToggleListItemView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingsFragment_ extends SettingsFragment implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Collects the listeners registered while onCreate runs; onViewCreated fires them.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Backs getBean and putBean, keyed by class; a second put for the same class replaces the
     * first, and an unknown class yields null.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    /**
     * Root view, null before onCreateView and after onDestroyView; internalFindViewById returns
     * null in both periods.
     */
    private View contentView_;

    /**
     * Starts true, so a bind task queued before any view exists does nothing; volatile so a write
     * on one thread is seen by the task that reads it.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current before; restoring it after
        // super.onCreate leaves any enclosing notifier in place.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        // Runs before super.onCreate so api is already assigned when the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked; asking for the wrong view type fails only where the caller uses
        // the result.
        return (this.contentView_ == null) ? null : (T) this.contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view wins; the layout is inflated only when it returns null, with
        // attachToRoot false because the fragment's container adds the view itself.
        if ((this.contentView_ = super.onCreateView(inflater, container, savedInstanceState)) == null) {
            this.contentView_ = inflater.inflate(R.layout.fragment_settings, container, false);
        }
        // Lets bind tasks queued from here on run.
        this.viewDestroyed_ = false;
        return this.contentView_;
    }

    @Override
    public void onDestroyView() {
        // Parent teardown runs first, while the view fields are still set; they are then cleared
        // so the old view tree is not kept.
        super.onDestroyView();
        this.contentView_ = null;
        this.loginView = null;
        this.contentWrapper = null;
        this.subUserWrapper = null;
        this.paymentChannelView = null;
        this.refillView = null;
        this.usernameView = null;
        this.emailView = null;
        this.creditCardsView = null;
        this.securityView = null;
        this.childUserView = null;
        this.progressOverlay = null;
        this.autoReceiptView = null;
        this.chipView = null;
        // Set last, so any bind task still queued skips the parent's bind.
        this.viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // API_.getInstance_ gets the activity as context and this fragment as root.
        this.api = no.syrorix.mobillett.api.API_.getInstance_(this.getActivity(), this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The only listener on this notifier is the fragment itself, registered in init_, so this
        // call runs onViewChanged.
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup yields null when the layout lacks that id; the null checks below then skip that
        // click handler.
        this.loginView = hasViews.internalFindViewById(R.id.login_view);
        this.contentWrapper = hasViews.internalFindViewById(R.id.content_wrapper);
        this.subUserWrapper = hasViews.internalFindViewById(R.id.sub_user_wrapper);
        this.paymentChannelView = hasViews.internalFindViewById(R.id.payment_channel);
        this.refillView = hasViews.internalFindViewById(R.id.refill);
        this.usernameView = hasViews.internalFindViewById(R.id.username);
        this.emailView = hasViews.internalFindViewById(R.id.email);
        this.creditCardsView = hasViews.internalFindViewById(R.id.av_credit_cards);
        this.securityView = hasViews.internalFindViewById(R.id.av_security);
        this.childUserView = hasViews.internalFindViewById(R.id.sub_users);
        this.progressOverlay = hasViews.internalFindViewById(R.id.progress_overlay);
        this.autoReceiptView = hasViews.internalFindViewById(R.id.autoreceipt);
        this.chipView = hasViews.internalFindViewById(R.id.parent_user_chip);
        // These two views are looked up only to receive click handlers and are not kept in fields.
        View view_remove_button = hasViews.internalFindViewById(R.id.remove_button);
        View view_notifications = hasViews.internalFindViewById(R.id.notifications);
        if ((view_remove_button != null)) {
            view_remove_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.onRemoveParentUserButtonClick();
                }
            });
        }
        if ((this.refillView != null)) {
            this.refillView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.onRefillClick();
                }
            });
        }
        if ((this.paymentChannelView != null)) {
            this.paymentChannelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.onPaymentChannelClick();
                }
            });
        }
        if ((this.creditCardsView != null)) {
            this.creditCardsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.onCreditCardClick();
                }
            });
        }
        if ((this.childUserView != null)) {
            this.childUserView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.onChildUserClick();
                }
            });
        }
        if ((this.securityView != null)) {
            this.securityView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.onSecurityClick();
                }
            });
        }
        if ((this.emailView != null)) {
            this.emailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.onEmailSettingClick();
                }
            });
        }
        if ((view_notifications != null)) {
            view_notifications.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.onNotificationsSettingClick();
                }
            });
        }
        // Runs after every field is assigned and every handler attached, so afterViews sees the
        // full set of views.
        this.afterViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only REFILL_ACTIVITY_CODE is routed; other results reach just the parent handler.
        switch (requestCode) {
            case REFILL_ACTIVITY_CODE:
                // Only the result code is passed on; the data Intent is not used here.
                this.onRefillResult(resultCode);
                break;
        }
    }

    /**
     * Runs the parent bind on the UI thread, unless the view has been destroyed meanwhile.
     */
    @Override
    protected void bind() {
        // The task goes to the UI thread with no delay, and viewDestroyed_ is read when it runs,
        // not when it is queued.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!SettingsFragment_.this.viewDestroyed_) {
                    SettingsFragment_.super.bind();
                }
            }
        }, 0L);
    }

    /**
     * Builds SettingsFragment_ instances, so the setup above is in place for every fragment it
     * makes.
     */
    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, SettingsFragment> {

        @Override
        public SettingsFragment build() {
            SettingsFragment_ fragment_ = new SettingsFragment_();
            // Arguments gathered on the builder become the fragment's arguments.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
