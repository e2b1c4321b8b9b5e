/*
 * Connects InfoAndPricesFragment to the fragment lifecycle through AndroidAnnotations helpers. In
 * onCreate it creates the API and both adapters, and it registers itself with a notifier that is
 * current only for that call. onCreateView inflates information_fragment unless the superclass
 * already returned a view. onViewCreated fires the notifier; onViewChanged then looks up the
 * views, wires the licenses button and calls afterViews. onDestroyView clears the view fields but
 * keeps the adapters.
 */
package no.syrorix.mobillett.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

import no.syrorix.android.architectureutils.view.ProgressOverlayView;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.adapter.ContactLinkAdapter_;
import no.syrorix.mobillett.adapter.SingleLineItemAdapter_;
import no.syrorix.mobillett.api.API_;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class InfoAndPricesFragment_
        extends InfoAndPricesFragment
        implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Root view, null before onCreateView and after onDestroyView, when internalFindViewById
     * returns null.
     */
    private View contentView_;
    /**
     * Receives this fragment as listener during onCreate and fires onViewChanged from
     * onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Stores one bean per class key; a second putBean for the same class replaces the first.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in so registration in init_ reaches it, then the previous one is
        // restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so api and the adapters are set before the base onCreate
        // executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public<T extends View> T internalFindViewById(int id) {
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.information_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Only view fields are cleared; the adapters keep their items, so after the view is
        // re-created onResume finds the page list non-empty and skips reloading.
        super.onDestroyView();
        contentView_ = null;
        listView = null;
        versionView = null;
        progressOverlay = null;
        contactLinkListView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        api = API_.getInstance_(getActivity(), this);
        singleLineItemAdapter = SingleLineItemAdapter_.getInstance_(getActivity(), this);
        contactLinkAdapter = ContactLinkAdapter_.getInstance_(getActivity(), this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Leads to onViewChanged and from there to afterViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static InfoAndPricesFragment_.FragmentBuilder_ builder() {
        return new InfoAndPricesFragment_.FragmentBuilder_();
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
        listView = hasViews.internalFindViewById(R.id.lvInformation);
        versionView = hasViews.internalFindViewById(R.id.tvVersion);
        progressOverlay = hasViews.internalFindViewById(R.id.progress_overlay);
        contactLinkListView = hasViews.internalFindViewById(R.id.contact_link_list);
        // The licenses button is only needed for its listener, so it is not kept in a field; a
        // layout without it gets no listener.
        View view_licenses_button = hasViews.internalFindViewById(R.id.licenses_button);
        if (view_licenses_button!= null) {
            view_licenses_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    InfoAndPricesFragment_.this.onLicensesButtonClick();
                }

            }
            );
        }
        // Called last, after every view field has been assigned; afterViews uses them without null
        // checks, so the layout must contain these ids.
        afterViews();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<InfoAndPricesFragment_.FragmentBuilder_ , InfoAndPricesFragment>
    {


        @Override
        public InfoAndPricesFragment build() {
            // Attaches whatever arguments the builder gathered; this builder defines no argument
            // setters of its own.
            InfoAndPricesFragment_ fragment_ = new InfoAndPricesFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
