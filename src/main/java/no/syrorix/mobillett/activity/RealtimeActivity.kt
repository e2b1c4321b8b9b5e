/*
 * Shows realtime departures for the quay passed in as an extra and lets the user toggle that quay
 * as a favorite. init wires up the list and starts a BackgroundLoader whose result replaces the
 * adapter rows and the title. Favorite state lives in Quay's stored list. toggleFavorite rewrites
 * that list, and bind reads it to pick the star icon after setup, after each toggle and each time
 * the menu is prepared.
 */
package no.syrorix.mobillett.activity

import android.view.Menu
import android.view.MenuItem
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import no.syrorix.android.restserviceutils.task.BackgroundLoader
import no.syrorix.android.restserviceutils.task.SimpleBackgroundTask
import no.syrorix.mobillett.R
import no.syrorix.mobillett.adapter.RealtimeDepartureAdapter
import no.syrorix.mobillett.adapter.decoration.ZebraColorDecoration
import no.syrorix.mobillett.api.RealtimeApi
import no.syrorix.mobillett.api.RealtimeService
import no.syrorix.mobillett.model.Quay
import no.syrorix.mobillett.model.RealtimeDeparture
import no.syrorix.mobillett.model.RealtimeForecast
import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.Bean
import org.androidannotations.annotations.EActivity
import org.androidannotations.annotations.Extra
import org.androidannotations.annotations.OptionsItem
import org.androidannotations.annotations.OptionsMenu
import org.androidannotations.annotations.OptionsMenuItem
import org.androidannotations.annotations.ViewById

@OptionsMenu(R.menu.menu_realtime_activity)
@EActivity(R.layout.activity_departure)
open class RealtimeActivity : MobillettActivity() {
    @Extra
    lateinit var quay: Quay

    @Bean
    lateinit var realtimeApi: RealtimeApi

    @Bean
    lateinit var realtimeAdapter: RealtimeDepartureAdapter

    @ViewById
    lateinit var realtimeList: RecyclerView

    @AfterViews
    fun init() {
        // Falls back to "?" when the quay has no name.
        setTitle(quay.name ?: "?")
        realtimeList.layoutManager = LinearLayoutManager(realtimeList.context, LinearLayoutManager.VERTICAL, false)
        realtimeList.addItemDecoration(ZebraColorDecoration(R.color.white, R.color.realtime_zebra))
        realtimeList.adapter = realtimeAdapter
        BackgroundLoader(this, object : SimpleBackgroundTask<RealtimeForecast>() {
            // callLambda is given a lambda that ignores its RealtimeService. The last flag of each
            // departure is true when Math.random() exceeds 0.5.
            override fun onLoadExecute(): RealtimeForecast? {
                // Builds a forecast of 21 sample departures for the current quay
                return realtimeApi.callLambda { _: RealtimeService ->
                            RealtimeForecast(
                                    quay,
                                    (0..20).map { i -> RealtimeDeparture("46", "Tiller", "10:32", "10:30", Math.random() > .5) }
                            )
                        }
            }

            override fun onLoadSuccess(data: RealtimeForecast) {
                super.onLoadSuccess(data)
                // Clearing first makes each successful load replace the rows instead of appending
                // to earlier ones.
                realtimeAdapter.clear()
                realtimeAdapter.addAll(data.departures)
                setTitle(data.quay.name ?: "?")
            }
        }).start()
        bind()

    }

    @OptionsItem(R.id.action_favorite)
    fun onFavoriteAddButtonClick() {
        toggleFavorite()
        bind()
    }

    /**
     * Refreshing the icon before delegating keeps it in step with the stored favorites each time
     * the menu is shown.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        bind()
        return super.onPrepareOptionsMenu(menu)
    }

    private fun toggleFavorite() {
        // Copies the stored list into an ArrayList, removes quay if an equal entry exists or
        // appends it otherwise, then saves the whole list back.
        val favorites = ArrayList(Quay.getFavorites(this))
        if (favorites.contains(quay)) {
            favorites.remove(quay)
        } else {
            favorites.add(quay)
        }
        Quay.saveFavorites(this, favorites)
    }

    private fun isFavorite(): Boolean {
        val favoriteStops = Quay.getFavorites(this)
        return favoriteStops.contains(quay)
    }

    private fun bind() {
        // The menu item is only assigned once the options menu exists, so a call from init before
        // that skips the icon update.
        if (this::favoriteToggleButton.isInitialized) {
            favoriteToggleButton.setIcon(
                    if (isFavorite())
                        R.drawable.ic_star_white_24dp
                    else
                        R.drawable.ic_baseline_star_border_24
            )
        }
    }

    @OptionsMenuItem(R.id.action_favorite)
    lateinit var favoriteToggleButton: MenuItem
}
