/*
 * Connects AutomatSingleTicketFragment to the fragment lifecycle through AndroidAnnotations
 * helpers. During onCreate it creates the preferences, API and adapter, then reads the fragment
 * arguments and then any saved state, so saved values win over arguments. It also registers itself
 * with a notifier that is current only for that call. onCreateView inflates automat_fragment
 * unless the superclass already returned a view. onViewCreated fires the notifier, which calls
 * onViewChanged to look up views, attach click listeners and run automatFragmentInit and then
 * init. onDestroyView clears every view field and sets viewDestroyed_, which bind() checks.
 * FragmentBuilder_ puts the three arguments into the bundle that build() attaches.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import no.syrorix.android.architectureutils.view.ProgressOverlayView;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.adapter.TicketTypeMultiChoiceAdapter_;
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

public final class AutomatSingleTicketFragment_
        extends AutomatSingleTicketFragment
        implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * The same three keys name the values in the arguments bundle, the builder and the saved-state
     * bundle, so each value round-trips under one key.
     */
    public final static String IS_SIMPLE_LIST_ARG = "isSimpleList";
    public final static String MENU_POINT_ID_ARG = "menuPointId";
    /**
     * Intent extra key read from the result of the sub-menu selection in onActivityResult, not
     * from arguments.
     */
    public final static String SUB_MENU_POINT_EXTRA = "no.syrorix.mobillett.extra.SUB_MENU_POINT";
    public final static String SELECTED_SUB_MENU_ARG = "selectedSubMenu";
    /**
     * Root view of the fragment, non-null only between onCreateView and onDestroyView; outside
     * that window internalFindViewById returns null for any id.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * One bean per class key: putBean with a class already present replaces the earlier bean, and
     * getBean returns null for a class never stored.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();
    /**
     * Starts true, becomes false in onCreateView and true again in onDestroyView; volatile makes a
     * write on one thread visible to a read on another.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener adds to whichever notifier is current, so this one is
        // swapped in before init_ and the previous one is put back afterwards, keeping this
        // fragment's listener out of other notifiers.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the preferences, API, adapter and restored fields are set
        // before the base onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public<T extends View> T internalFindViewById(int id) {
        // The cast is unchecked; asking for the wrong view type fails with ClassCastException at
        // the caller's assignment, not here.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass takes precedence; only a null result falls back to
        // inflating, with attachToRoot false because the fragment manager attaches the view
        // itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.automat_fragment, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The superclass runs first while the view fields still hold views; clearing them
        // afterwards stops this fragment from keeping the old view tree alive.
        super.onDestroyView();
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
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        securityPrefs = new SecurityPreferences_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        api = API_.getInstance_(getActivity(), this);
        adapter = TicketTypeMultiChoiceAdapter_.getInstance_(getActivity(), this);
        // Runs after injectFragmentArguments_, so on re-creation the saved values overwrite what
        // came from the arguments.
        restoreSavedInstanceState_(savedInstanceState);
        // Without this flag, onCreateOptionsMenu and onOptionsItemSelected below are not called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reaches onViewChanged through the listener registered in init_, passing this fragment as
        // the HasViews that resolves ids against contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AutomatSingleTicketFragment_.FragmentBuilder_ builder() {
        return new AutomatSingleTicketFragment_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public<T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    public<T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any id missing from the layout yields null, which is why the two click listeners below
        // are attached only when their view was found.
        progressOverlay = hasViews.internalFindViewById(R.id.progress_overlay);
        subMenuBarView = hasViews.internalFindViewById(R.id.ticket_type_category_view);
        zoneBarView = hasViews.internalFindViewById(R.id.zone_bar_view);
        disclaimerView = hasViews.internalFindViewById(R.id.disclaimer);
        durationListWrapper = hasViews.internalFindViewById(R.id.duration_list_wrapper);
        durationList = hasViews.internalFindViewById(R.id.duration_list);
        ticketTypeList = hasViews.internalFindViewById(R.id.ticket_type_list);
        buyDrawer = hasViews.internalFindViewById(R.id.buy_drawer);
        blurView = hasViews.internalFindViewById(R.id.blur_view);
        ticketTypeListWrapper = hasViews.internalFindViewById(R.id.ticket_type_list_wrapper);
        progressBar = hasViews.internalFindViewById(R.id.progress_bar);
        emptyView = hasViews.internalFindViewById(R.id.empty_view);
        emptyViewText = hasViews.internalFindViewById(R.id.empty_view_text);
        emptyViewIllustration = hasViews.internalFindViewById(R.id.empty_view_illustration);
        if (blurView!= null) {
            blurView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AutomatSingleTicketFragment_.this.onBlurViewClick();
                }

            }
            );
        }
        if (subMenuBarView!= null) {
            subMenuBarView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AutomatSingleTicketFragment_.this.onTicketTypeCategoryBarClick();
                }

            }
            );
        }
        // Both run only after every view field above has been assigned, in this order.
        automatFragmentInit();
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // With no arguments, or a key that is absent, the matching field keeps its current value.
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
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is inflated before the superclass call, so the superclass can change or add to
        // these items.
        inflater.inflate(R.menu.automat_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the favorite action is handled here and reported as consumed; every other item is
        // passed to the superclass.
        if (item.getItemId() == R.id.zone_action_menu_favorite) {
            onFavoriteActionClick();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(MENU_POINT_ID_ARG, menuPointId);
        outState.putSerializable(SELECTED_SUB_MENU_ARG, selectedSubMenu);
        outState.putBoolean(IS_SIMPLE_LIST_ARG, isSimpleList);
        // zoneSelection and oldSelections exist only in saved state; the builder has no setters
        // for them.
        outState.putSerializable("zoneSelection", zoneSelection);
        outState.putSerializable("oldSelections", oldSelections);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // Null on a first creation, leaving the values taken from the arguments in place.
        if (savedInstanceState == null) {
            return ;
        }
        // The fields are overwritten without key checks; onSaveInstanceState always writes all
        // five keys, so a bundle saved there contains each of them.
        menuPointId = savedInstanceState.getString(MENU_POINT_ID_ARG);
        selectedSubMenu = ((MenuPoint) savedInstanceState.getSerializable(SELECTED_SUB_MENU_ARG));
        isSimpleList = savedInstanceState.getBoolean(IS_SIMPLE_LIST_ARG);
        zoneSelection = ((ZoneSelection) savedInstanceState.getSerializable("zoneSelection"));
        oldSelections = ((ArrayList) savedInstanceState.getSerializable("oldSelections"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The sub-menu selection returns a sub-menu point; with no data or no extras an empty
            // bundle is used, so the callback receives null instead of throwing.
            case REQUEST_TICKET_TYPE_CATEGORY_SELECTION:
                Bundle bundle_;
                if ((data!= null)&&(data.getExtras()!= null)) {
                    bundle_ = data.getExtras();
                } else {
                    bundle_ = new Bundle();
                }
                MenuPoint subMenuPoint_ = ((MenuPoint) bundle_.getSerializable(SUB_MENU_POINT_EXTRA));
                onSubMenuPointSelectionResult(resultCode, subMenuPoint_);
                break;
            // REQUEST_CONFIRM_CAN_PAY passes only the result code on; any other request code is
            // ignored.
            case REQUEST_CONFIRM_CAN_PAY:
                onRequestConfirmCanPayResult(resultCode);
                break;
        }
    }

    @Override
    protected void bind() {
        // Skips the superclass binding while there is no view, since onDestroyView has set the
        // view fields to null.
        if (!viewDestroyed_) {
            super.bind();
        }
    }

    /**
     * Each setter writes one argument into the shared args bundle and returns the builder, so
     * calls chain, for example builder().menuPointId(id).isSimpleList(true).build().
     */
    public static class FragmentBuilder_
            extends FragmentBuilder<AutomatSingleTicketFragment_.FragmentBuilder_ , AutomatSingleTicketFragment>
    {


        @Override
        public AutomatSingleTicketFragment build() {
            // Creates this subclass, so the lifecycle wiring above applies, although the declared
            // return type is the base fragment.
            AutomatSingleTicketFragment_ fragment_ = new AutomatSingleTicketFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public AutomatSingleTicketFragment_.FragmentBuilder_ menuPointId(String menuPointId) {
            args.putString(MENU_POINT_ID_ARG, menuPointId);
            return this;
        }

        public AutomatSingleTicketFragment_.FragmentBuilder_ selectedSubMenu(MenuPoint selectedSubMenu) {
            args.putSerializable(SELECTED_SUB_MENU_ARG, selectedSubMenu);
            return this;
        }

        public AutomatSingleTicketFragment_.FragmentBuilder_ isSimpleList(boolean isSimpleList) {
            args.putBoolean(IS_SIMPLE_LIST_ARG, isSimpleList);
            return this;
        }

    }

}
