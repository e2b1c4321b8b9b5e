/*
 * Builds RealtimeView rows for RealtimeForecast items and has an opt-in width mode. After
 * setDynamicWidth is called, every later bind also calls setDynamicWidth on the row view.
 */
package no.syrorix.mobillett.adapter

import android.content.Context
import android.view.ViewGroup
import no.syrorix.android.architectureutils.adapter.RecyclerViewAdapterBase
import no.syrorix.android.architectureutils.adapter.ViewWrapper
import no.syrorix.mobillett.model.RealtimeForecast
import no.syrorix.mobillett.view.RealtimeView
import no.syrorix.mobillett.view.RealtimeView_
import org.androidannotations.annotations.EBean
import org.androidannotations.annotations.RootContext

@EBean
open class RealtimeTableAdapter : RecyclerViewAdapterBase<RealtimeForecast, RealtimeView>(){
    @RootContext
    lateinit var ctx: Context

    /**
     * Starts false and is never reset once set.
     */
    private var isDynamicWidth: Boolean = false

    override fun onCreateItemView(parent: ViewGroup?, viewType: Int): RealtimeView {
        return RealtimeView_.build(ctx)
    }
    override    fun onBindViewHolder(viewHolder: ViewWrapper<RealtimeForecast, RealtimeView>, position: Int) {
        // Base binding runs first, so the width change applies on top of it.
        super.onBindViewHolder(viewHolder, position)
        if (isDynamicWidth){
            viewHolder.view.setDynamicWidth()
        }

    }

    fun setDynamicWidth() {
        isDynamicWidth = true
        // Rebinds rows already shown so they get the width change too.
        notifyDataSetChanged()
    }
}
