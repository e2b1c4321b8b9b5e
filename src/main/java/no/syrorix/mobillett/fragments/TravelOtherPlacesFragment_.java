/*
 * Adds the setup that TravelOtherPlacesFragment relies on. In onCreate, init_ registers the
 * fragment as a view listener, reads menuPointId from the arguments, assigns api and the adapter,
 * and lets saved state override the id. onCreateView inflates other_apps_fragment when the parent
 * gives no view, and onViewCreated looks up the list and calls init. The id is saved across
 * recreation, and the builder sets it as an argument.
 */
package no.syrorix.mobillett.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.adapter.OtherAppsAdapter_;
import no.syrorix.mobillett.api.API_;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TravelOtherPlacesFragment_
        extends TravelOtherPlacesFragment
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Same key for the argument and the saved-state entry.
     */
    public static final String MENU_POINT_ID_ARG = "menuPointId";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        // Runs before super.onCreate so menuPointId and the adapter are set when the parent's
        // onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (this.contentView_ == null) ? null : (T) this.contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if ((this.contentView_ = super.onCreateView(inflater, container, savedInstanceState)) == null) {
            // Inflates only when the parent returns no view, with attachToRoot false.
            this.contentView_ = inflater.inflate(R.layout.other_apps_fragment, container, false);
        }

        return this.contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only view references are cleared; menuPointId and the adapter stay for the next view.
        this.contentView_ = null;
        this.recyclerView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments first, saved state last, so a saved id replaces the argument.
        injectFragmentArguments_();
        this.api = API_.getInstance_(this.getActivity(), this);
        // The adapter outlives the view; init fills it anew on every view creation.
        this.adapter = OtherAppsAdapter_.getInstance_(this.getActivity(), this);
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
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
        // init uses recyclerView without a null check, so the layout must contain other_apps_list.
        this.recyclerView = (RecyclerView) hasViews.internalFindViewById(R.id.other_apps_list);
        this.init();
    }

    private void injectFragmentArguments_() {
        Bundle args = this.getArguments();
        if (args != null) {
            // Without the key menuPointId stays null, and init then finds no menu point.
            if (args.containsKey(TravelOtherPlacesFragment_.MENU_POINT_ID_ARG)) {
                this.menuPointId = args.getString(TravelOtherPlacesFragment_.MENU_POINT_ID_ARG);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stored even when null, so a restore always overwrites the field.
        savedInstanceState.putString(TravelOtherPlacesFragment_.MENU_POINT_ID_ARG, menuPointId);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        // Replaces the argument's value, with null if the saved entry was null.
        this.menuPointId = ((String) savedInstanceState.getString(TravelOtherPlacesFragment_.MENU_POINT_ID_ARG));
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, TravelOtherPlacesFragment> {

        @Override
        public TravelOtherPlacesFragment build() {
            TravelOtherPlacesFragment_ fragment_ = new TravelOtherPlacesFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Puts the id into the arguments and returns the builder for chaining.
         */
        public FragmentBuilder_ menuPointId(String menuPointId) {
            args.putString(MENU_POINT_ID_ARG, menuPointId);
            return this;
        }
    }
}
