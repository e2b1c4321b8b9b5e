/*
 * Shows a menu point's sub-menus as a vertical list and returns the tapped one to the caller as
 * the activity result. afterViews needs menuPoint, adapter and listView to be set before it runs.
 */
package no.syrorix.mobillett.activity;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import no.syrorix.android.architectureutils.model.Listable;
import no.syrorix.mobillett.adapter.SubMenuAdapter;
import no.syrorix.mobillett.model.MenuPoint;
import no.syrorix.mobillett.view.SilverDividerItemDecoration;

/**
 * Lists the sub-menus of a menu point; the chosen one is returned as the extra
 * SUB_MENU_POINT_EXTRA.
 */
public class SubMenuSelectionActivity extends MobillettActivity {

    /**
     * The result intent carries the picked MenuPoint under this key.
     */
    public static final String SUB_MENU_POINT_EXTRA = "no.syrorix.mobillett.extra.SUB_MENU_POINT";

    protected SubMenuAdapter adapter;

    protected MenuPoint menuPoint;

    protected RecyclerView listView;

    protected void afterViews() {
        // menuPoint must be non-null here, or getTitle throws.
        setTitle(menuPoint.getTitle());
        // The sub-menus are copied into a new list typed as Listable, the item type the adapter
        // takes.
        adapter.addAll(new ArrayList<Listable>(menuPoint.getSubMenus()));
        listView.addItemDecoration(new SilverDividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        listView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        listView.setAdapter(adapter);
        adapter.setOnItemClickListener((position, view, item) -> {
            // A tap sets RESULT_OK with the tapped item, cast to MenuPoint, and closes the screen.
            setResult(Activity.RESULT_OK, new Intent().putExtra(SUB_MENU_POINT_EXTRA, (MenuPoint) item));
            finish();
        });
    }
}
