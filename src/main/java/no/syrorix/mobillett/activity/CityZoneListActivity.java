/*
 * Zone picker that shows the zones as a plain vertical list. Picking one zone makes it both the
 * start and the end of the selection and ends the selection at once. Zones are downloaded after
 * the list is set up, and each completed load replaces the list contents.
 */
package no.syrorix.mobillett.activity;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.adapter.ZoneAdapter;
import no.syrorix.mobillett.model.FeatureCollectionWithBoundingBox;
import no.syrorix.mobillett.model.Zone;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.city_zone_list_activity)
public class CityZoneListActivity extends ZoneSelectionActivity {
    @Bean
    protected ZoneAdapter adapter;
    @ViewById(R.id.simple_zone_list_view)
    protected RecyclerView zoneListView;

    @AfterViews
    protected void init() {
        zoneListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        zoneListView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        zoneListView.setAdapter(adapter);
        // The clicked item is cast to Zone, so every item the adapter holds has to be a Zone.
        adapter.setOnItemClickListener((position, listItemView, listable) -> onZoneSelected((Zone) listable));
        downloadZones();
    }

    @Override
    protected void bind() {
        // empty on purpose!
    }

    @Override
    protected void onZoneSelected(Zone zone) {
        // The same zone serves as both from and to, so the selection covers travel within that
        // single zone.
        zoneSelection.setFromZone(zone);
        zoneSelection.setToZone(zone);
        onZoneSelectionDone();
    }

    @Override
    protected void onZonesLoaded(FeatureCollectionWithBoundingBox featureCollectionWithBoundingBox) {
        // The list is cleared first so that a repeated load does not duplicate rows.
        adapter.clear();
        adapter.addAll(featureCollectionWithBoundingBox, zoneModel);
    }

    @Override
    protected void onZonesLoadedEnd() {
        // empty on purpose!
    }
}
