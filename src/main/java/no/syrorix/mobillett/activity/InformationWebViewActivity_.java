/*
 * Extends InformationWebViewActivity to supply its title and content from the intent and its web
 * view from the layout. init_ reads the extras before the base onCreate; setContentView then fires
 * onViewChanged, which looks up the web view and calls init. IntentBuilder_ writes the title and
 * content extras under the same keys that are read back here.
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

import no.syrorix.mobillett.R;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class InformationWebViewActivity_
    extends InformationWebViewActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();
    /**
     * These key strings match the literals in injectExtras_ and the builder.
     */
    public final static String TITLE_EXTRA = "title";
    public final static String CONTENT_EXTRA = "content";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier the current one while init_ registers with it, then
        // restores the earlier one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras must be read before the layout is set, because init, which runs from
        // onViewChanged, throws if title or content is still null.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Fires onViewChanged, so init runs during onCreate; an intent started without both extras
        // makes creation fail.
        setContentView(R.layout.information_web_view);
    }

    @SuppressWarnings("unchecked")
    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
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

    public static InformationWebViewActivity_.IntentBuilder_ intent(Context context) {
        return new InformationWebViewActivity_.IntentBuilder_(context);
    }

    public static InformationWebViewActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new InformationWebViewActivity_.IntentBuilder_(supportFragment);
    }

    @SuppressWarnings("unchecked")
    public<T> T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    public<T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        this.webView = ((WebView) hasViews.internalFindViewById(R.id.web_view));
        // Runs only after webView is assigned, since init loads content into it.
        init();
    }

    /**
     * A key that is absent leaves the field unchanged; one present with a null value sets it to
     * null.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("title")) {
                this.title = extras_.getString("title");
            }
            if (extras_.containsKey("content")) {
                this.content = extras_.getString("content");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Reads a new intent's extras into the fields, but init is not run again, so the screen is
        // not redrawn.
        injectExtras_();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<InformationWebViewActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, InformationWebViewActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), InformationWebViewActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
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

        /**
         * Both title and content must be set before starting, or init throws.
         */
        public InformationWebViewActivity_.IntentBuilder_ title(String title) {
            return super.extra("title", title);
        }

        public InformationWebViewActivity_.IntentBuilder_ content(String content) {
            return super.extra("content", content);
        }
    }

}
