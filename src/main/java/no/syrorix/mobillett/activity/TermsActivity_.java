/*
 * Extends TermsActivity to fill its fields and wire its views. During onCreate it creates the api
 * instance and reads the User extra before the parent's onCreate runs. Setting the terms layout
 * then fires the view-changed notifier, whose onViewChanged looks up the buttons, web view and
 * progress overlay, attaches the accept and decline handlers and finally calls afterViews. The
 * nested IntentBuilder_ puts the user extra on the launching Intent and starts the activity from a
 * context or a fragment.
 */
package no.syrorix.mobillett.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import no.syrorix.android.architectureutils.view.ProgressOverlayView;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.api.API_;
import no.syrorix.mobillett.model.User;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TermsActivity_ extends TermsActivity implements BeanHolder, HasViews, OnViewChangedListener {

    public static final String USER_EXTRA = "user";

    /**
     * Notifier owned by this instance; each setContentView overload fires it, so onViewChanged
     * runs again against the new view tree.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Backing store for BeanHolder; getBean returns null for a class that was never put.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped for this instance's one so the listener registration
        // inside init_ lands on onViewChangedNotifier_; the previous notifier is put back right
        // after the parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so api and user are already set while the parent's onCreate
        // runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last is what triggers onViewChanged, so views are bound and
        // afterViews runs only after everything above has finished.
        setContentView(R.layout.terms_activity);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        api = API_.getInstance_(this, null);
        injectExtras_();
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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public <T> T getBean(Class<T> clazz) {
        return (T) beans_.get(clazz);
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All fields are assigned before afterViews is called at the end, so afterViews can use
        // them; an id absent from the layout leaves its field null.
        buttons = ((ViewGroup) hasViews.internalFindViewById(R.id.buttons));
        webView = ((WebView) hasViews.internalFindViewById(R.id.web_view));
        progressOverlay = ((ProgressOverlayView) hasViews.internalFindViewById(R.id.progress_overlay));
        View view_accept = hasViews.internalFindViewById(R.id.accept);
        View view_decline = hasViews.internalFindViewById(R.id.decline);
        // Each button is checked separately: a layout without accept or decline simply gets no
        // handler for it.
        if (view_accept != null) {
            view_accept.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    TermsActivity_.this.onAcceptClick();
                }
            });
        }
        if (view_decline != null) {
            view_decline.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    TermsActivity_.this.onDeclineClick();
                }
            });
        }
        afterViews();
    }

    /**
     * user is assigned only when the extras contain the key; otherwise it keeps its earlier value.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(USER_EXTRA)) {
                user = ((User) extras_.getSerializable(USER_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reading the extras keeps user in step with an intent that replaces the original after
        // creation.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, TermsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), TermsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment-built starter delivers the result to the fragment, and an Activity
            // context gets it with the stored options. Any other context starts the activity
            // plainly, so requestCode is dropped and no result comes back.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        public IntentBuilder_ user(User user) {
            return ((IntentBuilder_) super.extra(USER_EXTRA, user));
        }

    }

}
