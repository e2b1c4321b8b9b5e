/*
 * Derives zone colors, stroke settings and label bitmaps from the context's resources for the map
 * styles. Colors and stroke width are fixed at construction, but each label is redrawn through
 * ImageUtils every time it is read.
 */
package no.syrorix.mobillett.geo

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color

import androidx.core.content.ContextCompat

import no.syrorix.mobillett.R
import no.syrorix.mobillett.utility.ImageUtils

open class GeoJsonStyleCommon(var context: Context)  {

    var defaultStrokeColor: Int = Color.parseColor("#000000")
    /**
     * getDimensionPixelOffset truncates the dimension to whole pixels before the conversion to
     * Float.
     */
    var defaultStrokeWidth: Float = context.resources.getDimensionPixelOffset(R.dimen.map_polygon_stroke_width).toFloat()

    private var defaultColor: Int = Color.parseColor("#000000")
    /**
     * Alpha 30 of 255 keeps black's RGB at about 12% opacity, while the from and to fills use
     * alpha 100, about 39%.
     */
    var defaultFillColor: Int = Color.argb(30, Color.red(defaultColor), Color.green(defaultColor), Color.blue(defaultColor))

    private var fromColor: Int = ContextCompat.getColor(context, R.color.zone_from_color)
    var fromFillColor: Int = Color.argb(100, Color.red(fromColor), Color.green(fromColor), Color.blue(fromColor))

    private var toColor: Int = ContextCompat.getColor(context, R.color.zone_to_color)
    var toFillColor: Int = Color.argb(100, Color.red(toColor), Color.green(toColor), Color.blue(toColor))
    /**
     * Uses the to color's RGB at alpha 200, about 78%, rather than a mix of the from and to
     * colors.
     */
    var bothFillColor: Int = Color.argb(200, Color.red(toColor), Color.green(toColor), Color.blue(toColor))

    val fromToLabel: Bitmap
        get() = ImageUtils.drawTextToBitmap(context, context.getString(R.string.box_from) + "/" + context.getString(R.string.box_to), ContextCompat.getColor(context, R.color.zone_from_color), ContextCompat.getColor(context, R.color.zone_from_selected_text_color))

    val fromLabel: Bitmap
        get() = ImageUtils.drawTextToBitmap(context, context.getString(R.string.box_from), ContextCompat.getColor(context, R.color.zone_from_color), ContextCompat.getColor(context, R.color.zone_from_selected_text_color))

    val toLabel: Bitmap
        get() = ImageUtils.drawTextToBitmap(context, context.getString(R.string.box_to), ContextCompat.getColor(context, R.color.zone_to_color), ContextCompat.getColor(context, R.color.zone_to_selected_text_color))

}
