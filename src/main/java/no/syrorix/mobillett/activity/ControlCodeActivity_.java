/*
 * Prepares ControlCodeActivity before its views exist. It creates the security preferences and the
 * API instance and reads the ticket from the launching intent. It then inflates the overlay
 * layout, binds the color area, the code text, the animation image, the timer and the progress
 * bar, hooks the color area tap, and calls init(). Nothing is saved to instance state, so the
 * ticket always comes from the intent, and an IntentBuilder_ stores it under the key read here.
 */
package no.syrorix.mobillett.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import no.syrorix.mobillett.api.API_;
import no.syrorix.mobillett.model.Ticket;
import no.syrorix.mobillett.prefs.SecurityPreferences_;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ControlCodeActivity_ extends ControlCodeActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{
    /**
     * Key shared by the builder's ticket setter and injectExtras_.
     */
    public static final String TICKET_EXTRA = "ticket";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private void init_(Bundle savedInstanceState) {
        // Done before super.onCreate so the parent's onCreate already has preferences and API at
        // hand.
        securityPrefs = new SecurityPreferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        api = API_.getInstance_(this, null);
        // Only intent extras are read; the screen has no saved state of its own to restore.
        injectExtras_();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    @Override
    @SuppressLint({
        "MissingSuperCall"
    })
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier so that init_ registers on it, then restores the
        // previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating the layout fires onViewChanged, which binds the views and runs init().
        setContentView(no.syrorix.mobillett.R.layout.security_overlay_view);
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        return (T) beans_.get(beanClass);
    }

    public <T> void putBean(Class<T> beanClass, T instance) {
        beans_.put(beanClass, instance);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        colorWrapper = ((ViewGroup) hasViews.internalFindViewById(no.syrorix.mobillett.R.id.day_color));
        todaysWordView = ((TextView) hasViews.internalFindViewById(no.syrorix.mobillett.R.id.days_word));
        securityAnimationView = ((ImageView) hasViews.internalFindViewById(no.syrorix.mobillett.R.id.security_animation));
        timerView = ((TextView) hasViews.internalFindViewById(no.syrorix.mobillett.R.id.countdown_time));
        progressBar = ((ProgressBar) hasViews.internalFindViewById(no.syrorix.mobillett.R.id.progress_bar));
        // A tap on the color area closes the screen, but only if that view exists in the layout.
        if (colorWrapper!= null) {
            colorWrapper.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    ControlCodeActivity_.this.onCardClick();
                }

            }
            );
        }
        // init() runs after every field above is set, because it writes to those views at once.
        init();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // If the key is missing, ticket stays null and init() closes the screen.
            if (extras_.containsKey(TICKET_EXTRA)) {
                ticket = ((Ticket) extras_.getSerializable(TICKET_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A replacement intent is read again, so its ticket replaces the current one.
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, ControlCodeActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ControlCodeActivity_.class);
            fragment_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Results go to the fragment if there is one, otherwise to an Activity context; any
            // other context starts the screen without a result.
            if (fragment_!= null) {
                fragment_.startActivityForResult(intent, requestCode);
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
         * Stores the ticket under the key that injectExtras_ reads; Ticket must be Serializable to
         * travel this way.
         */
        public ControlCodeActivity_.IntentBuilder_ ticket(Ticket ticket) {
            return super.extra(TICKET_EXTRA, ticket);
        }

    }

}
