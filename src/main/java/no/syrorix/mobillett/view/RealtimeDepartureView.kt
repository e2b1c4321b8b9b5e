/*
 * Shows one realtime departure row by copying a RealtimeDeparture's line, destination and two
 * times into four text views. The views are lateinit and must be assigned before bind is called.
 * When the departure is realtime, the original time is struck through so the estimated time reads
 * as replacing it.
 */
package no.syrorix.mobillett.view

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.RelativeLayout
import android.widget.TextView
import no.syrorix.android.architectureutils.adapter.ViewWrapper
import no.syrorix.mobillett.model.RealtimeDeparture

open class RealtimeDepartureView : RelativeLayout, ViewWrapper.Binder<RealtimeDeparture> {

    lateinit var lineNumberView: TextView

    lateinit var destinationDisplayView: TextView

    lateinit var estimatedDepartureTimeView: TextView

    lateinit var originalDepartureTimeView: TextView

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun bind(data: RealtimeDeparture) {
        lineNumberView.text = data.lineId
        destinationDisplayView.text = data.destinationDisplay
        estimatedDepartureTimeView.text = data.estimatedDeparture
        originalDepartureTimeView.text = data.originalDeparture
        // The flag is set with or and cleared with and-not so other paint flags survive. The clear
        // branch keeps a re-bound view from carrying over a previous row's strike-through.
        if (data.isRealtime) {
            originalDepartureTimeView.paintFlags = originalDepartureTimeView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        } else {
            originalDepartureTimeView.paintFlags = originalDepartureTimeView.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
        }
    }
}
