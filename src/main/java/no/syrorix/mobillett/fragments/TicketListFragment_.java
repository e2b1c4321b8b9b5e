/*
 * Adds the setup that TicketListFragment relies on. In onCreate, init_ registers the fragment as a
 * view listener, reads selectedTicketId from the arguments, assigns api and the adapter, and then
 * lets saved state override the id. onCreateView inflates ticket_list_fragment when the parent
 * gives no view. onViewCreated looks up the views, hooks the two mode buttons and calls init.
 * onSaveInstanceState keeps selectedTicketId across recreation, and the builder sets it as an
 * argument.
 */
package no.syrorix.mobillett.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.adapter.TicketListAdapter_;
import no.syrorix.mobillett.api.API_;
import no.syrorix.mobillett.view.LoginView;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TicketListFragment_ extends TicketListFragment implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Same key for the argument and the saved-state entry.
     */
    public static final String SELECTED_TICKET_ID_ARG = "selectedTicketId";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    /**
     * Root view, null outside onCreateView..onDestroyView; lookups then return null.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current for init_ and restores the previous one
        // afterwards.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        // Runs before super.onCreate so api, adapter and selectedTicketId are set when the
        // parent's onCreate runs.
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
        // Inflates only when the parent returns no view, with attachToRoot false.
        if ((this.contentView_ = super.onCreateView(inflater, container, savedInstanceState)) == null) {
            this.contentView_ = inflater.inflate(R.layout.ticket_list_fragment, container, false);
        }

        return this.contentView_;
    }

    @Override
    public void onDestroyView() {
        // adapter and selectedTicketId are not reset here, so they carry over to the next view.
        super.onDestroyView();
        this.contentView_ = null;
        this.progressBar = null;
        this.emptyView = null;
        this.ticketList = null;
        this.loginView = null;
        this.selectionView = null;
        this.activeTicketButton = null;
        this.expiredTicketButton = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are read first so saved state, restored last, wins: argument "A" with saved
        // "B" leaves "B".
        injectFragmentArguments_();
        this.api = API_.getInstance_(this.getActivity(), this);
        // One adapter per onCreate, shared by every view this fragment creates.
        this.adapter = TicketListAdapter_.getInstance_(this.getActivity(), this);
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs onViewChanged, the only listener registered on this notifier.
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
        // Each lookup yields null when the layout lacks that id; only the two buttons are
        // null-checked below.
        this.progressBar = (ProgressBar) hasViews.internalFindViewById(R.id.progress_bar);
        this.emptyView = (ViewGroup) hasViews.internalFindViewById(R.id.empty_view);
        this.ticketList = (RecyclerView) hasViews.internalFindViewById(R.id.ticket_list);
        this.loginView = (LoginView) hasViews.internalFindViewById(R.id.login_view);
        this.selectionView = (ViewGroup) hasViews.internalFindViewById(R.id.selection);
        this.activeTicketButton = (RadioButton) hasViews.internalFindViewById(R.id.active_tickets);
        this.expiredTicketButton = (RadioButton) hasViews.internalFindViewById(R.id.expired_tickets);
        if ((this.activeTicketButton != null)) {
            this.activeTicketButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TicketListFragment_.this.onActiveTicketsClick();
                }
            });
        }
        if ((this.expiredTicketButton != null)) {
            this.expiredTicketButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TicketListFragment_.this.onExpiredTicketsClick();
                }
            });
        }
        // init runs after all views are assigned and both buttons are hooked.
        this.init();
    }

    private void injectFragmentArguments_() {
        Bundle args = this.getArguments();
        if (args != null) {
            // Without the key the field is left unchanged.
            if (args.containsKey(TicketListFragment_.SELECTED_TICKET_ID_ARG)) {
                this.selectedTicketId = args.getString(TicketListFragment_.SELECTED_TICKET_ID_ARG);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stored even when null, so a restore always overwrites the field.
        savedInstanceState.putString(TicketListFragment_.SELECTED_TICKET_ID_ARG, selectedTicketId);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        // The saved value replaces whatever the arguments gave, including with null.
        this.selectedTicketId = ((String) savedInstanceState.getString(TicketListFragment_.SELECTED_TICKET_ID_ARG));
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, TicketListFragment> {

        @Override
        public TicketListFragment build() {
            TicketListFragment_ fragment_ = new TicketListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Puts the id into the arguments and returns the builder for chaining.
         */
        public FragmentBuilder_ selectedTicketId(String selectedTicketId) {
            args.putString(SELECTED_TICKET_ID_ARG, selectedTicketId);
            return this;
        }
    }
}
