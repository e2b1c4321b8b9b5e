/*
 * Shows the realtime start page: a horizontal favorites strip, a nearby-stops list and a stop
 * search whose results replace the page content. Views and beans are injected by
 * AndroidAnnotations and wired together in init, which runs after the views exist. onResume then
 * refreshes the location-permission flag, which bind and updateNearby both read, so it must be set
 * before they run. Nearby stops and search results are fetched off the main thread through
 * BackgroundLoader tasks, whose start and end hooks clear the adapters and drive the progress
 * views.
 */
package no.syrorix.mobillett.fragments

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.Bean
import org.androidannotations.annotations.Click
import org.androidannotations.annotations.EFragment
import org.androidannotations.annotations.ViewById

import no.syrorix.android.architectureutils.adapter.ListItemAdapter
import no.syrorix.android.architectureutils.view.ProgressOverlayView
import no.syrorix.android.restserviceutils.task.BackgroundLoader
import no.syrorix.android.restserviceutils.task.SimpleBackgroundTask
import no.syrorix.mobillett.R
import no.syrorix.mobillett.activity.RealtimeActivity_
import no.syrorix.mobillett.adapter.RealtimeTableAdapter
import no.syrorix.mobillett.api.RealtimeApi
import no.syrorix.mobillett.geo.LocationHelper
import no.syrorix.mobillett.model.Quay
import no.syrorix.mobillett.model.RealtimeDeparture
import no.syrorix.mobillett.model.RealtimeForecast
import no.syrorix.mobillett.model.StopsNearbyRequest
import no.syrorix.mobillett.view.StopSearchView

@EFragment(R.layout.fragment_realtime)
open class RealtimeFragment : Fragment(), StopSearchView.OnStopSearchListener,
    BackNavigationFragment {

    /**
     * The launcher's result callback is empty, so a grant is only picked up when onResume re-reads
     * the permission after the request.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()){}

    /**
     * Cached result of the permission check made in each onResume; it stays false until the first
     * resume.
     */
    private var locationPermissionGranted : Boolean = false

    private val backPressedCallback = object: OnBackPressedCallback(true){
        override fun handleOnBackPressed() {
            onSearchCleared()
        }
    }

    @ViewById(R.id.pageContentView)
    lateinit var pageContentView: ViewGroup

    @ViewById(R.id.favoritesList)
    lateinit var favoritesList: RecyclerView

    @ViewById(R.id.nearbyList)
    lateinit var nearbyList: RecyclerView

    @ViewById(R.id.nearbyProgressView)
    lateinit var nearbyProgressView: ProgressOverlayView

    @ViewById(R.id.nearbyWrapper)
    lateinit var nearbyWrapper: ViewGroup

    @ViewById(R.id.enableNearbyButton)
    lateinit var enableNearbyButton: Button

    @ViewById(R.id.searchResultsList)
    lateinit var searchResultsList: RecyclerView

    @ViewById(R.id.stopSearchView)
    lateinit var stopSearchView: StopSearchView

    @Bean
    lateinit var realtimeApi: RealtimeApi

    @Bean
    lateinit var nearbyAdapter: RealtimeTableAdapter

    @Bean
    lateinit var favoritesAdapter: RealtimeTableAdapter

    @Bean
    lateinit var stopSearchAdapter: ListItemAdapter


    /**
     * Runs after the injected views are bound, so the lateinit view fields are set from here on;
     * reading them before that throws UninitializedPropertyAccessException.
     */
    @AfterViews
    fun init() {

        // Results list
        searchResultsList.isNestedScrollingEnabled = false
        searchResultsList.adapter = stopSearchAdapter
        searchResultsList.layoutManager = LinearLayoutManager(searchResultsList.context, RecyclerView.VERTICAL, false)

        // Nearby list
        nearbyList.isNestedScrollingEnabled = true
        nearbyList.adapter = nearbyAdapter
        nearbyList.layoutManager = LinearLayoutManager(nearbyList.context, RecyclerView.VERTICAL, false)

        // Favorites list
        favoritesList.isNestedScrollingEnabled = false
        favoritesList.adapter = favoritesAdapter
        // Favorites are laid out horizontally, unlike the two vertical lists above.
        favoritesList.layoutManager = LinearLayoutManager(favoritesList.context, RecyclerView.HORIZONTAL, false)

        // Init nearby adapter
        nearbyAdapter.setDynamicWidth()

        // Stop search listener
        stopSearchView.setListener(this)

        // Search result item click
        stopSearchAdapter.setOnItemClickListener { position, item, data ->
            RealtimeActivity_.intent(context)
                .quay(data as Quay)
                .start()
        }

        // Favorite departure item click
        favoritesAdapter.setOnItemClickListener { position, item, data ->
            RealtimeActivity_.intent(context)
                .quay(data.quay)
                .start()
        }

        // Nearby departure item click
        nearbyAdapter.setOnItemClickListener { position, item, data ->
            RealtimeActivity_.intent(context)
                .quay(data.quay)
                .start()
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-read on every resume, so a grant made in the permission dialog or in system settings
        // takes effect when the user comes back; bind and updateNearby below both depend on this
        // value.
        locationPermissionGranted = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        bind()
        updateNearby()
        updateFavorites()
    }

    override fun onPause(){
        super.onPause()
        backPressedCallback.remove()
    }

    /**
     * Does nothing without the permission or when the fragment has no context. Otherwise it asks
     * LocationHelper for the last location and, in its callback, loads the quays near those
     * coordinates, showing each quay as a forecast with an empty departure list.
     */
    private fun updateNearby(){
        if(locationPermissionGranted) {
            context?.let {
                LocationHelper.getLastLocation(it) { latitude, longitude ->
                    BackgroundLoader<List<Quay>>(it, object : SimpleBackgroundTask<List<Quay>>() {

                            override fun onLoadStart() {
                                super.onLoadStart()
                                nearbyProgressView.show()
                                // Clearing at load start drops the previous nearby rows on every
                                // reload, before the new ones arrive.
                                nearbyAdapter.clear()
                            }

                            override fun onLoadExecute(): List<Quay>? {
                                Thread.sleep(500)
                                // The callback's latitude and longitude go into the request, and
                                // the list returned by callLambda is what onLoadSuccess receives.
                                return realtimeApi.callLambda { service -> service.stopsNearby(StopsNearbyRequest(latitude, longitude, 500)) }
                            }

                            override fun onLoadSuccess(data: List<Quay>) {
                                super.onLoadSuccess(data)
                                data.forEach {
                                    nearbyAdapter.add(RealtimeForecast(it, arrayListOf()))
                                }
                            }

                            override fun onLoadEnd(context: Context) {
                                super.onLoadEnd(context)
                                // Hides the overlay shown in onLoadStart.
                                nearbyProgressView.hide()
                            }
                        })
                        .start()
                }
            }
        }
    }

    private fun updateFavorites()
    {
        // Clearing first keeps favorites from doubling up, since this runs on every resume.
        favoritesAdapter.clear()
        Quay.getFavorites(requireContext()).forEach {
            favoritesAdapter.add(RealtimeForecast(it, getDummyDepartures()))
        }
    }

    private fun getDummyDepartures(): ArrayList<RealtimeDeparture>
    {
        val departures = arrayListOf<RealtimeDeparture>()
        // The range 0..5 is inclusive, so six departures are built, with countdowns from "5 min"
        // (i = 0) up to "10 min" (i = 5).
        for(i in 0..5){
            departures.add(RealtimeDeparture("71", "Solsiden", (5+i).toString() + " min", "2 min", true))
        }

        return departures
    }

    /**
     * Exactly one of the nearby section and the enable button is visible. With the permission, the
     * list wrapper shows and the button is gone; without it, the reverse.
     */
    fun bind()
    {
        nearbyWrapper.visibility = if(locationPermissionGranted) View.VISIBLE else View.GONE
        enableNearbyButton.visibility = if(locationPermissionGranted) View.GONE else View.VISIBLE
    }

    @Click(R.id.enableNearbyButton)
    protected open fun showNearbyStopsWithPermissionCheck(){
        // Requests fine location; see permissionLauncher for how the outcome is applied.
        permissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    override fun onSearch(query: String) {
        // Queries under three characters start no request and leave the current view unchanged.
        // For example, "Ne" does nothing, while "Nea" starts a search.
        if(query.length >= 3) {
            val requestContext = requireContext()
            BackgroundLoader<List<Quay>>(requestContext, object : SimpleBackgroundTask<List<Quay>>() {

                    override fun onLoadStart() {
                        super.onLoadStart()
                        stopSearchView.setIsSearching(true)
                        stopSearchAdapter.clear()
                        // Swapping the page content for the results list is what onSearchCleared
                        // and backButtonCallback later undo.
                        pageContentView.visibility = View.GONE
                        searchResultsList.visibility = View.VISIBLE
                    }

                    override fun onLoadExecute(): List<Quay>? {
                        return realtimeApi.callLambda { service -> service.stopSearch(query) }
                    }

                    override fun onLoadSuccess(data: List<Quay>) {
                        super.onLoadSuccess(data)
                        stopSearchAdapter.addAll(data)
                    }

                    override fun onLoadEnd(context: Context) {
                        super.onLoadEnd(context)
                        // Turns off the search indicator that onLoadStart turned on.
                        stopSearchView.setIsSearching(false)
                    }

                }).start()
        }
    }

    /**
     * Only hides the results; they stay in the adapter until the next search clears them in
     * onLoadStart.
     */
    override fun onSearchCleared() {
        pageContentView.visibility = View.VISIBLE
        searchResultsList.visibility = View.GONE
    }

    /**
     * Consumes a back press only while search results are showing: it hides them and returns true.
     * Otherwise it returns false and changes nothing.
     */
    override val backButtonCallback: (() -> Boolean)
        get() = {
            if(searchResultsList.visibility == View.VISIBLE) {
                onSearchCleared()
                true
            } else {
                false
            }
        }
}
