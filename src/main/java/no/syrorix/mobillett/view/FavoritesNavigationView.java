/*
 * Side-menu panel that lists the logged-in user's favorites for one menu point, with an empty
 * notice and a title naming the menu point. init connects the list view to the adapter with a
 * vertical linear layout and dividers, and forwards row clicks to the listener; it needs the view
 * fields and the adapter set beforehand. bind refills the adapter from FavoriteTicketsHandler and
 * updates the empty notice, enabled state and title. onInsetsChanged moves the wrapper below the
 * system top inset.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.internal.ScrimInsetsFrameLayout;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.adapter.FavoritesAdapter;
import no.syrorix.mobillett.interfaces.FavoritesNavigationListener;
import no.syrorix.mobillett.model.MenuPoint;
import no.syrorix.mobillett.utility.FavoriteTicketsHandler;
import no.syrorix.mobillett.utility.MobillettApplication;

/**
 * Custom layout for side menu for favorites.
 */
public class FavoritesNavigationView extends ScrimInsetsFrameLayout {

    protected ViewGroup wrapper;
    protected TextView titleView;
    protected RecyclerView listView;
    protected TextView emptyView;
    protected FavoritesAdapter adapter;

    private MobillettApplication app;
    private FavoritesNavigationListener listener;

    public FavoritesNavigationView(Context context) {
        this(context, null);
    }

    public FavoritesNavigationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FavoritesNavigationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onInsetsChanged(WindowInsetsCompat insets) {
        super.onInsetsChanged(insets);
        // Top padding equals the system window top inset, e.g. an inset of 24 px gives padding (0,
        // 24, 0, 0); wrapper must already be bound when insets arrive.
        wrapper.setPadding(0,insets.getSystemWindowInsetTop(),0,0);
    }

    protected void init() {
        // The application lookup is skipped in the layout editor, leaving app null there.
        if (!isInEditMode()) {
            app = (MobillettApplication) getContext().getApplicationContext();
        }
        listView.setAdapter(adapter);
        listView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        listView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        // The listener is read at click time, so setListener may be called before or after init.
        adapter.setOnItemClickListener((position, view, favorite) -> {
            if (listener != null) {
                listener.onFavoritesNavigationItemClick(favorite);
            }
        });
    }


    public void setListener(FavoritesNavigationListener listener) {
        this.listener = listener;
    }

    /**
     * Bind the adapter to the favorites of a specific menu point.
     *
     * @param menuPointId which menu point.
     */
    public void bind(final String menuPointId) {
        if (adapter != null) {
            // Clearing first means a logged-out user or a null id ends with an empty list rather
            // than the previous favorites.
            adapter.clear();
            if (app.isLoggedIn() && menuPointId != null) {
                adapter.addAll(FavoriteTicketsHandler.getFavorites(getContext(), menuPointId));
            }
        }
        // The notice shows when the list is empty or the user is logged out, and the panel is
        // disabled whenever it has no items.
        emptyView.setVisibility((adapter.getItemCount() == 0 || !app.isLoggedIn()) ? View.VISIBLE : View.GONE);
        setEnabled(adapter.getItemCount() > 0);

        final MenuPoint menuPoint = app.getMenuPoint(menuPointId);
        final String favoritesTitle = getContext().getString(R.string.favorites);
        // With a known menu point the title joins the favorites string and the menu point title,
        // e.g. strings F and T give "F · T"; otherwise the title is only the favorites string.
        titleView.setText(menuPoint != null ? favoritesTitle + " · " + menuPoint.getTitle() : favoritesTitle);
    }
}
