/*
 * Lists the sub menus of the menu point named by menuPointId and opens the matching app when one
 * is tapped. init refills the adapter, sets the click handler, the layout manager and dividers.
 * onAppClick turns the item's app link into a package id and an intent and starts it.
 */
package no.syrorix.mobillett.fragments;

import android.content.Intent;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import no.syrorix.android.restserviceutils.resource.Link;
import no.syrorix.mobillett.adapter.OtherAppsAdapter;
import no.syrorix.mobillett.model.MenuPoint;
import no.syrorix.mobillett.utility.IntentUtility;

public class TravelOtherPlacesFragment extends MobillettFragment {

    protected RecyclerView recyclerView;

    protected String menuPointId;

    protected OtherAppsAdapter adapter;

    protected void init() {
        MenuPoint otherPlacesPoint = app.getMenuPoint(menuPointId);
        // The adapter outlives the view, so a new view starts from an empty list; an unknown
        // menu point id leaves it empty.
        adapter.clear();
        if(otherPlacesPoint != null) {
            adapter.addAll(otherPlacesPoint.getSubMenus());
        }

        // Only the tapped item is used; position and view are ignored.
        adapter.setOnItemClickListener((position, view, item) -> onAppClick(item));

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);
    }

    private void onAppClick(MenuPoint menuPoint) {
        try {
            Link link = menuPoint.getAppLink();

            // Package id from the item's link, then an intent for that package.
            Intent appIntent = IntentUtility.getAppIntent(getContext(), IntentUtility.getPackageIdFromAppLink(link));
            startActivity(appIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
