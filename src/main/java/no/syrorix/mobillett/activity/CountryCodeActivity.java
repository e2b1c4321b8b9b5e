/*
 * Lets the user pick a country calling code from a list fetched from the server and hands the
 * choice back to the caller as activity result extras. init sets up the RecyclerView and the row
 * click, then starts the first download. downloadCountryCodes runs a BackgroundLoader whose
 * callbacks switch between the progress bar, the list and the empty view. The view fields and the
 * adapter must already be assigned before init runs.
 */
package no.syrorix.mobillett.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import no.syrorix.android.restserviceutils.resource.ResourceCollection;
import no.syrorix.android.restserviceutils.task.BackgroundLoader;
import no.syrorix.android.restserviceutils.task.BackgroundTask;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.adapter.CountryCodeAdapter;
import no.syrorix.mobillett.model.CountryCode;

/**
 * Aktiviteten som brukes til å velge landskode.
 */
public class CountryCodeActivity extends MobillettActivity {

    /**
     * Result extra keys the caller reads: the code travels under the first, the country name under
     * the second.
     */
    public static final String COUNTRY_CODE_EXTRA_NAME = "country_code_extra_name";
    public static final String COUNTRY_NAME_EXTRA_NAME = "country_name_extra_name";

    protected RecyclerView listView;

    protected ProgressBar progressBar;

    protected TextView emptyView;

    protected CountryCodeAdapter adapter;

    protected void init() {
        listView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        listView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        listView.setAdapter(adapter);
        listView.setHasFixedSize(true);

        // A tap ends the screen at once with RESULT_OK, so each launch returns at most one
        // country.
        adapter.setOnItemClickListener((position, view, item) -> {
            Intent returnData = new Intent();
            returnData.putExtra(COUNTRY_CODE_EXTRA_NAME, item.getCountryCode());
            returnData.putExtra(COUNTRY_NAME_EXTRA_NAME, item.getCountryName());
            setResult(RESULT_OK, returnData);
            finish();
        });
        downloadCountryCodes();
    }

    /**
     * Can be called again to reload, for example as a retry; each run clears the adapter first, so
     * repeated calls do not duplicate rows.
     */
    protected void downloadCountryCodes() {
        final BackgroundLoader<List<CountryCode>> loader = new BackgroundLoader<>(this, new BackgroundTask<List<CountryCode>>() {
            @Override
            public void onLoadStart() {
                adapter.clear();
                emptyView.setVisibility(View.GONE);
                // The default text is restored on every start, so a message left by an earlier
                // failed attempt does not linger.
                emptyView.setText(R.string.no_country_codes_found);
                listView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public List<CountryCode> onLoadExecute() throws Exception {
                final ResourceCollection<CountryCode> countryCodeResourceCollection = api.getRoot().getCountryCodeLink().httpGet(api.getRestTemplate());
                return countryCodeResourceCollection.getItems();
            }

            @Override
            public void onLoadSuccess(List<CountryCode> data) {
                adapter.addAll(data);
            }

            @Override
            public void onLoadError(Context context, Exception exception) {
                // The error text replaces the default message; it becomes visible in onLoadEnd
                // only if the adapter is still empty, which it is after a failure because
                // onLoadStart cleared it.
                emptyView.setText(exception.getMessage());
            }

            @Override
            public void onLoadEnd(Context context) {
                progressBar.setVisibility(View.GONE);
                // Example: a success with 0 items, or an error, shows the empty view; any nonzero
                // count shows the list instead.
                if (adapter.getItemCount() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                }
            }
        });
        loader.start();
    }
}
