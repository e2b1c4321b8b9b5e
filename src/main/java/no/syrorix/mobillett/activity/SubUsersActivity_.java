/*
 * Provides the concrete SubUsersActivity. It sets up the preferences, api and adapter, binds the
 * layout's views into the parent's fields, hooks up the add button, saves and restores
 * subUserToAdd, and turns manual-entry results into onAddSubuserResult calls. onCreate makes this
 * activity's OnViewChangedNotifier current while init_ registers the listener. Each setContentView
 * then fires that notifier, so onViewChanged binds the views and calls afterViews. IntentBuilder_
 * starts the activity from either a Context or a Fragment.
 */
package no.syrorix.mobillett.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

import no.syrorix.android.architectureutils.view.ProgressOverlayView;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.adapter.SubUserAdapter_;
import no.syrorix.mobillett.api.API_;
import no.syrorix.mobillett.model.SubUserToAdd;
import no.syrorix.mobillett.prefs.SecurityPreferences_;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SubUsersActivity_ extends SubUsersActivity
    implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Extra keys for the manual-entry result; onActivityResult reads the same strings.
     */
    public static final String SUB_USER_COUNTRY_CODE_EXTRA = "no.syrorix.mobillett.extra.SUB_USER_COUNTRY_CODE";
    public static final String SUB_USER_NAME_EXTRA = "no.syrorix.mobillett.extra.SUB_USER_NAME";
    public static final String SUB_USER_PHONE_NUMBER_EXTRA = "no.syrorix.mobillett.extra.SUB_USER_PHONE_NUMBER";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans stored by putBean, keyed by class. getBean returns null for a class that was never
     * put.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    /**
     * init_ runs while this activity's notifier is current, so its listener registration lands
     * there. It also runs before super.onCreate, so the fields it sets and the restored state
     * exist first. setContentView then triggers onViewChanged, which makes afterViews run inside
     * onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.subusers_activity);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    /**
     * State is restored here, before any view binding. A subUserToAdd saved before recreation is
     * therefore confirmed by the first download after resume.
     */
    private void init_(Bundle savedInstanceState) {
        securityPrefs = new SecurityPreferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        api = API_.getInstance_(this, null);
        adapter = SubUserAdapter_.getInstance_(this, null);
        restoreSavedInstanceState_(savedInstanceState);
    }

    /**
     * Each setContentView variant notifies after the layout is set, so view binding and afterViews
     * follow every call.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SubUsersActivity_.IntentBuilder_ intent(Context context) {
        return new SubUsersActivity_.IntentBuilder_(context);
    }

    public static SubUsersActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new SubUsersActivity_.IntentBuilder_(fragment);
    }

    @Override
    public <T> T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    /**
     * Binds views by id from the current layout, and the add button gets its listener only when
     * that id exists. afterViews comes last because it uses the bound list, overlay and help view.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        list = (RecyclerView) hasViews.internalFindViewById(R.id.subusers_list);
        listWrapper = (ViewGroup) hasViews.internalFindViewById(R.id.list_wrapper);
        progressOverlay = (ProgressOverlayView) hasViews.internalFindViewById(R.id.progress_overlay);
        emptyView = (ViewGroup) hasViews.internalFindViewById(R.id.empty_view);
        subUserHelpView = (TextView) hasViews.internalFindViewById(R.id.sub_user_help);
        View view_add_subuser = hasViews.internalFindViewById(R.id.add_subuser);
        if (view_add_subuser!= null) {
            view_add_subuser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SubUsersActivity_.this.onAddSubUserClick();
                }
            });
        }
        afterViews();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stored under the same key that restoreSavedInstanceState_ reads; a null value restores
        // as null.
        savedInstanceState.putSerializable("subUserToAdd", subUserToAdd);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return ;
        }
        subUserToAdd = ((SubUserToAdd) savedInstanceState.getSerializable("subUserToAdd"));
    }

    /**
     * Only REQUEST_ADD_SUBUSER_MANUALLY is handled. Missing data or extras are replaced by an
     * empty Bundle, so the three strings arrive as null and onAddSubuserResult still decides by
     * resultCode.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_ADD_SUBUSER_MANUALLY:
                Bundle resultBundle_ = (data == null? null : data.getExtras());
                if (resultBundle_ == null) {
                    resultBundle_ = new Bundle();
                }
                onAddSubuserResult(resultCode, resultBundle_.getString("no.syrorix.mobillett.extra.SUB_USER_COUNTRY_CODE"), resultBundle_.getString("no.syrorix.mobillett.extra.SUB_USER_PHONE_NUMBER"), resultBundle_.getString("no.syrorix.mobillett.extra.SUB_USER_NAME"));
                break;
        }
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<SubUsersActivity_.IntentBuilder_> {

        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, SubUsersActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), SubUsersActivity_.class);
            fragment_ = fragment;
        }

        /**
         * An intent built from a Fragment returns its result to that fragment. An Activity context
         * uses ActivityCompat with any stored options. Any other context starts the activity
         * without a request code, so no result comes back.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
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

    }

}
