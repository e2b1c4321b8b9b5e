/*
 * Builds RealtimeDepartureView rows for a RecyclerView of RealtimeDeparture items. Only view
 * creation is defined here, and the rest comes from RecyclerViewAdapterBase.
 */
package no.syrorix.mobillett.adapter

import android.content.Context
import android.view.ViewGroup
import no.syrorix.android.architectureutils.adapter.RecyclerViewAdapterBase
import no.syrorix.mobillett.model.RealtimeDeparture
import no.syrorix.mobillett.view.RealtimeDepartureView
import no.syrorix.mobillett.view.RealtimeDepartureView_
import org.androidannotations.annotations.EBean
import org.androidannotations.annotations.RootContext

@EBean
open class RealtimeDepartureAdapter : RecyclerViewAdapterBase<RealtimeDeparture, RealtimeDepartureView>() {
    @RootContext
    lateinit var ctx: Context

    /**
     * Ignores parent and viewType, so every row is one view type built from the injected ctx.
     */
    override fun onCreateItemView(parent: ViewGroup?, viewType: Int): RealtimeDepartureView {
        return RealtimeDepartureView_.build(ctx)
    }
}
