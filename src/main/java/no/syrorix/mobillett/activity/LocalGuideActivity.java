/*
 * Shows a vertical list filled by a LocalGuideAdapter. init must run once the list view and the
 * adapter are both set.
 */
package no.syrorix.mobillett.activity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import no.syrorix.mobillett.adapter.LocalGuideAdapter;

public class LocalGuideActivity
    extends AppCompatActivity
{

    protected RecyclerView localGuideList;
    protected LocalGuideAdapter adapter;

    protected void init()
    {
        // Item taps are accepted but do nothing.
        adapter.setOnItemClickListener((position, view, item) -> {});

        localGuideList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        localGuideList.setAdapter(adapter);
    }
}
