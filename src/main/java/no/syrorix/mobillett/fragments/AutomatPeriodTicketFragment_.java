/*
 * Wires the fragment lifecycle for AutomatPeriodTicketFragment on top of the
 * org.androidannotations view and bean helpers. onCreate runs init_ with this instance's notifier
 * swapped in: preferences, API and adapters are created, arguments are injected and then saved
 * state is restored. onCreateView keeps the parent's view or inflates automat_fragment.
 * onViewCreated fires the notifier, which calls onViewChanged to look up every view field, attach
 * click listeners and then run automatFragmentInit and init. onDestroyView nulls those fields and
 * sets viewDestroyed_, which makes bind() a no-op until a new view exists. FragmentBuilder_ packs
 * the three arguments into the Bundle that injectFragmentArguments_ reads back.
 */
package no.syrorix.mobillett.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

import no.syrorix.android.architectureutils.view.ProgressOverlayView;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.adapter.DurationAdapter_;
import no.syrorix.mobillett.adapter.TicketTypeSingleChoiceAdapter_;
import no.syrorix.mobillett.api.API_;
import no.syrorix.mobillett.model.MenuPoint;
import no.syrorix.mobillett.model.ZoneSelection;
import no.syrorix.mobillett.prefs.SecurityPreferences_;
import no.syrorix.mobillett.view.BuyDrawer;
import no.syrorix.mobillett.view.SubMenuBarView;
import no.syrorix.mobillett.view.ZoneBarView;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AutomatPeriodTicketFragment_ extends AutomatPeriodTicketFragment implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * The three argument keys are also reused as saved-state keys in onSaveInstanceState, so
     * restored state overwrites the argument values under the same names.
     */
    public static final String MENU_POINT_ID_ARG = "menuPointId";

    public static final String SELECTED_SUB_MENU_ARG = "selectedSubMenu";

    public static final String IS_SIMPLE_LIST_ARG = "isSimpleList";

    /**
     * Extra key read from the result Intent for REQUEST_TICKET_TYPE_CATEGORY_SELECTION in
     * onActivityResult.
     */
    public static final String SUB_MENU_POINT_EXTRA = "no.syrorix.mobillett.extra.SUB_MENU_POINT";

    /**
     * Collects the listeners registered during init_ (this fragment itself) and is fired once per
     * view from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private View contentView_;

    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    /**
     * Starts true so bind() does nothing before onCreateView has run; volatile makes a write on
     * one thread visible to reads on another.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current so the registerOnViewChangedListener call in
        // init_ lands in onViewChangedNotifier_; the previous notifier is put back after
        // super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the API, adapters, arguments and restored fields
        // are already set when the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null before onCreateView and after onDestroyView, so any lookup made then yields null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view takes precedence; automat_fragment is inflated only when the parent
        // returns null, with attachToRoot false so the container is not changed here.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.automat_fragment, container, false);
        }
        // From here on bind() forwards to the parent.
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping every view reference lets the destroyed hierarchy be released while the
        // fragment object itself stays alive.
        contentView_ = null;
        progressOverlay = null;
        subMenuBarView = null;
        zoneBarView = null;
        disclaimerView = null;
        durationListWrapper = null;
        durationList = null;
        ticketTypeList = null;
        buyDrawer = null;
        blurView = null;
        ticketTypeListWrapper = null;
        progressBar = null;
        emptyView = null;
        emptyViewText = null;
        emptyViewIllustration = null;
        // Set last so bind() stops forwarding only after all view fields are cleared.
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        securityPrefs = new SecurityPreferences_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are injected before restoreSavedInstanceState_, so on recreation the saved
        // values replace the argument values.
        injectFragmentArguments_();
        api = API_.getInstance_(getActivity(), this);
        durationAdapter = DurationAdapter_.getInstance_(getActivity(), this);
        priceAdapter = TicketTypeSingleChoiceAdapter_.getInstance_(getActivity(), this);
        restoreSavedInstanceState_(savedInstanceState);
        // Required for onCreateOptionsMenu to be called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs onViewChanged on the registered listener after the parent's onViewCreated has
        // finished.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Usage example: builder().menuPointId(id).isSimpleList(true).build() yields a new instance
     * whose arguments hold both values.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        // The map is keyed by class and putBean stores under that same class, so the cast matches;
        // an unknown class returns null.
        @SuppressWarnings("unchecked")
        T result = (T) beans_.get(beanClass);
        return result;
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null when the id is absent from the layout; the casts rely on each
        // id belonging to a view of the stated type.
        progressOverlay = (ProgressOverlayView) hasViews.internalFindViewById(R.id.progress_overlay);
        subMenuBarView = (SubMenuBarView) hasViews.internalFindViewById(R.id.ticket_type_category_view);
        zoneBarView = (ZoneBarView) hasViews.internalFindViewById(R.id.zone_bar_view);
        disclaimerView = (TextView) hasViews.internalFindViewById(R.id.disclaimer);
        durationListWrapper = (ViewGroup) hasViews.internalFindViewById(R.id.duration_list_wrapper);
        durationList = (RecyclerView) hasViews.internalFindViewById(R.id.duration_list);
        ticketTypeList = (RecyclerView) hasViews.internalFindViewById(R.id.ticket_type_list);
        buyDrawer = (BuyDrawer) hasViews.internalFindViewById(R.id.buy_drawer);
        blurView = hasViews.internalFindViewById(R.id.blur_view);
        ticketTypeListWrapper = (ViewGroup) hasViews.internalFindViewById(R.id.ticket_type_list_wrapper);
        progressBar = (ProgressOverlayView) hasViews.internalFindViewById(R.id.progress_bar);
        emptyView = (ViewGroup) hasViews.internalFindViewById(R.id.empty_view);
        emptyViewText = (TextView) hasViews.internalFindViewById(R.id.empty_view_text);
        emptyViewIllustration = (ImageView) hasViews.internalFindViewById(R.id.empty_view_illustration);
        // Listeners are attached only to views present in the inflated layout.
        if (blurView!= null) {
            blurView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AutomatPeriodTicketFragment_.this.onBlurViewClick();
                }
            });
        }
        if (subMenuBarView!= null) {
            subMenuBarView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AutomatPeriodTicketFragment_.this.onTicketTypeCategoryBarClick();
                }
            });
        }
        // Both hooks run after all view fields are bound, automatFragmentInit first and then init.
        automatFragmentInit();
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // A null arguments Bundle or a missing key leaves the field at its current value.
        if (args_!= null) {
            if (args_.containsKey(MENU_POINT_ID_ARG)) {
                menuPointId = args_.getString(MENU_POINT_ID_ARG);
            }
            if (args_.containsKey(SELECTED_SUB_MENU_ARG)) {
                selectedSubMenu = ((MenuPoint) args_.getSerializable(SELECTED_SUB_MENU_ARG));
            }
            if (args_.containsKey(IS_SIMPLE_LIST_ARG)) {
                isSimpleList = args_.getBoolean(IS_SIMPLE_LIST_ARG);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // The automat menu items are inflated before the parent's callback, which sees them
        // already in the menu.
        menuInflater.inflate(R.menu.automat_menu, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the favorite action is handled here; any other item goes to the parent.
        if (R.id.zone_action_menu_favorite == item.getItemId()) {
            onFavoriteActionClick();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(MENU_POINT_ID_ARG, menuPointId);
        outState.putSerializable(SELECTED_SUB_MENU_ARG, selectedSubMenu);
        outState.putBoolean(IS_SIMPLE_LIST_ARG, isSimpleList);
        // These three values exist only in saved state; their literal keys must match those read
        // in restoreSavedInstanceState_.
        outState.putSerializable("zoneSelection", zoneSelection);
        outState.putInt("chosenDuration", chosenDuration);
        outState.putString("chosenPersonCategory", chosenPersonCategory);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // On first creation the Bundle is null and the argument values stay in place.
        if (savedInstanceState == null) {
            return;
        }
        menuPointId = savedInstanceState.getString(MENU_POINT_ID_ARG);
        selectedSubMenu = ((MenuPoint) savedInstanceState.getSerializable(SELECTED_SUB_MENU_ARG));
        isSimpleList = savedInstanceState.getBoolean(IS_SIMPLE_LIST_ARG);
        zoneSelection = ((ZoneSelection) savedInstanceState.getSerializable("zoneSelection"));
        // Absent keys give 0 for the int and null for the strings and serializables.
        chosenDuration = savedInstanceState.getInt("chosenDuration");
        chosenPersonCategory = savedInstanceState.getString("chosenPersonCategory");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes other than the two handled here are ignored after the parent has seen
        // them.
        switch (requestCode) {
            case REQUEST_TICKET_TYPE_CATEGORY_SELECTION:
                // A null Intent or one without extras gives an empty Bundle, so the callback
                // receives a null MenuPoint, as on a cancelled selection.
                Bundle bundle = ((((data!= null)&&(data.getExtras()!= null))?data.getExtras():new Bundle()));
                onSubMenuPointSelectionResult(resultCode, ((MenuPoint) bundle.getSerializable(SUB_MENU_POINT_EXTRA)));
                break;
            case REQUEST_CONFIRM_CAN_PAY:
                onRequestConfirmCanPayResult(resultCode);
                break;
        }
    }

    @Override
    protected void bind() {
        // Skips binding while no view exists, because every view field is null then.
        if (!viewDestroyed_) {
            super.bind();
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, AutomatPeriodTicketFragment>
    {


        @Override
        public AutomatPeriodTicketFragment build() {
            AutomatPeriodTicketFragment_ fragment_ = new AutomatPeriodTicketFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }


        public FragmentBuilder_ menuPointId(String menuPointId) {
            args.putString(MENU_POINT_ID_ARG, menuPointId);
            return this;
        }

        public FragmentBuilder_ selectedSubMenu(MenuPoint selectedSubMenu) {
            args.putSerializable(SELECTED_SUB_MENU_ARG, selectedSubMenu);
            return this;
        }

        public FragmentBuilder_ isSimpleList(boolean isSimpleList) {
            args.putBoolean(IS_SIMPLE_LIST_ARG, isSimpleList);
            return this;
        }

    }

}
