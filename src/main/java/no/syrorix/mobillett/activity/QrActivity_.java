/*
 * Opens the QR screen for a ticket passed as a serializable extra. onCreate installs this
 * instance's notifier while init_ creates the security preferences, registers for view changes,
 * fetches the API and reads the ticket extra. Then the base onCreate runs, the old notifier is
 * restored and the layout is set. Setting the layout calls onViewChanged, which binds the serial,
 * code, image and progress views, makes a tap on the image close the screen, and then calls init.
 * IntentBuilder_ builds the launch intent, with ticket() storing the ticket under TICKET_EXTRA.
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
import no.syrorix.mobillett.api.API_;
import no.syrorix.mobillett.model.Ticket;
import no.syrorix.mobillett.prefs.SecurityPreferences_;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressWarnings("unchecked")
public final class QrActivity_
        extends QrActivity
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Extra key shared by the builder's ticket() and by injectExtras_.
     */
    public final static String TICKET_EXTRA = "ticket";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // The ticket extra is read here, before the base onCreate and the layout, so init either
        // sees it or closes the screen when it is absent.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call triggers onViewChanged and so the first init.
        setContentView(R.layout.qr_activity);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        securityPrefs = new SecurityPreferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        api = API_.getInstance_(this, null);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies, so views are rebound and init runs again.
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

    public static QrActivity_.IntentBuilder_ intent(Context context) {
        return new QrActivity_.IntentBuilder_(context);
    }

    public static QrActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new QrActivity_.IntentBuilder_(fragment);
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
        serial = hasViews.internalFindViewById(R.id.qr_serial);
        cipher = hasViews.internalFindViewById(R.id.qr_cipher);
        qrView = hasViews.internalFindViewById(R.id.qr_image);
        progressBar = hasViews.internalFindViewById(R.id.progress_bar);
        // The click listener is attached only when the layout has an image view.
        if (qrView != null) {
            qrView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    QrActivity_.this.onQrClick();
                }
            });
        }
        // init runs after all four views are bound, since it writes to the code and serial views
        // and the image and progress views.
        init();
    }

    private void injectExtras_() {
        // No extras or no ticket key leave ticket unchanged, which is null on first create, and
        // init then finishes the screen.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(TICKET_EXTRA)) {
                // The stored value must be a Ticket, or the cast throws ClassCastException.
                ticket = ((Ticket) extras_.getSerializable(TICKET_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A new intent re-reads the ticket, but the views show it only once init runs again.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<QrActivity_.IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, QrActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), QrActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Fragment result path, Activity result path with options, or a plain start with the
            // request code dropped.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Puts the ticket into the "ticket" extra.
         */
        public QrActivity_.IntentBuilder_ ticket(Ticket ticket) {
            // Returns this builder, so further extras or a start call can be chained.
            return super.extra(TICKET_EXTRA, ticket);
        }
    }

}
