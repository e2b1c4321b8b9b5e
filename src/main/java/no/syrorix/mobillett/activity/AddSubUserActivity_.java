/*
 * Wires AddSubUserActivity to its layout and lifecycle. onCreate restores the saved country code
 * first, then inflates the layout, which makes onViewChanged look up the views, hook the add
 * button and call init(). Because of that order, init() already sees the restored code. The class
 * also saves the code into instance state, routes picker results to onCountryCodeResult, and
 * offers an IntentBuilder_ for starting this screen.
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
import android.widget.EditText;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import no.syrorix.mobillett.view.PhoneNumberView;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AddSubUserActivity_ extends AddSubUserActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{
    /**
     * Extra key under which the picker's result intent is read for the chosen country code.
     */
    public static final String COUNTRY_CODE_EXTRA_NAME_EXTRA = "country_code_extra_name";

    /**
     * A notifier owned by this instance; each setContentView override notifies it, so
     * onViewChanged runs again after every new content view.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restoreSavedInstanceState_(savedInstanceState);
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
        // Makes this activity's notifier the current one so that the listener registration in
        // init_ attaches to it, and puts the previous notifier back once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChanged, which binds the views and then runs init().
        setContentView(no.syrorix.mobillett.R.layout.add_subuser_activity);
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    /**
     * Per-activity bean store keyed by class; getBean returns null for a class that was never put.
     */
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
        // Each field gets whatever view is found for its id; only the button lookup is checked for
        // null before use.
        phoneNumberView = ((PhoneNumberView) hasViews.internalFindViewById(no.syrorix.mobillett.R.id.phone_number_view));
        nameView = ((EditText) hasViews.internalFindViewById(no.syrorix.mobillett.R.id.name_view));
        View view_add_subuser_button = hasViews.internalFindViewById(no.syrorix.mobillett.R.id.add_subuser_button);
        if (view_add_subuser_button!= null) {
            view_add_subuser_button.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    AddSubUserActivity_.this.onAddSubUserButtonClick();
                }

            }
            );
        }
        // init() runs last so that it can use the fields bound just above.
        init();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This key must match the one read in restoreSavedInstanceState_.
        outState.putString("countryCode", countryCode);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // On a first launch there is no bundle, so countryCode stays null.
        if (savedInstanceState == null) {
            return ;
        }
        countryCode = ((String) savedInstanceState.getString("countryCode"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_COUNTRY_CODE:
                // Without a result intent or extras an empty Bundle is used, and getInt then
                // yields 0; onCountryCodeResult applies the value only when resultCode is
                // RESULT_OK.
                onCountryCodeResult(resultCode, (((data == null)||(data.getExtras() == null))?new Bundle():data.getExtras()).getInt(COUNTRY_CODE_EXTRA_NAME_EXTRA));
                break;
        }
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, AddSubUserActivity_.class);
        }

        /**
         * Uses the fragment's activity as the context and keeps the fragment so the result can be
         * routed back to it.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), AddSubUserActivity_.class);
            fragment_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment launch delivers the result to that fragment. An Activity context goes
            // through ActivityCompat together with any options set on the builder. Any other
            // context cannot receive a result, so it only starts the activity and requestCode goes
            // unused.
            if (fragment_ != null) {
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

    }

}
