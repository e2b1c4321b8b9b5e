package no.syrorix.mobillett.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import no.syrorix.android.architectureutils.adapter.ViewWrapper
import no.syrorix.mobillett.R
import no.syrorix.mobillett.adapter.RealtimeDepartureAdapter
import no.syrorix.mobillett.adapter.decoration.ZebraColorDecoration
import no.syrorix.mobillett.model.RealtimeForecast

/**
 * Shows one stop's name above a list of its departures. After the lateinit views and adapter are
 * assigned, init must run once to attach the adapter, a vertical LinearLayoutManager and
 * alternating row colors. Calling it again would add a second decoration. bind then replaces the
 * list contents with each forecast's departures and shows "?" when the stop has no name.
 */
open class RealtimeView : RelativeLayout, ViewWrapper.Binder<RealtimeForecast> {

    /**
     * The JVM getter is renamed because a property named rootView would otherwise generate
     * getRootView() and clash with View.getRootView().
     */
    @get:JvmName("getRootViewGroup")
    lateinit var rootView: ViewGroup

    lateinit var stopName: TextView

    lateinit var departuresList: RecyclerView

    lateinit var departureAdapter: RealtimeDepartureAdapter

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun init() {
        departuresList.adapter = departureAdapter
        departuresList.layoutManager = LinearLayoutManager(departuresList.context, LinearLayoutManager.VERTICAL, false)
        departuresList.addItemDecoration(ZebraColorDecoration(
                R.color.realtime_zebra, R.color.white))
    }

    /**
     * Needs rootView to already have layout params; reassigning them after the change makes the
     * new MATCH_PARENT width take effect.
     */
    fun setDynamicWidth() {
        val params = rootView.layoutParams
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        rootView.layoutParams = params
    }

    override fun bind(forecast: RealtimeForecast) {
        stopName.text = forecast.quay.name ?: "?"
        // Clearing first keeps the previous forecast's departures from staying above the new ones.
        departureAdapter.clear()
        departureAdapter.addAll(forecast.departures)
    }
}
