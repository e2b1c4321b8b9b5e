/*
 * Runs a zone-picking screen that pairs a search box and result list with an optional map drawn by
 * subclasses through the abstract map methods. A subclass assigns the views and zoneAdapter, then
 * calls init(), which wires the search listener and list, shows the map or its error view, and
 * starts the zone download. The selection lives in zoneSelection and zoneModel; every change goes
 * through setReachableStops and bind, which refresh the map layers, search view, footer and done
 * button. Keyboard height changes lift the done button and pad the list.
 */
package no.syrorix.mobillett.activity

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cocoahero.android.geojson.Feature
import com.cocoahero.android.geojson.FeatureCollection
import com.google.android.material.floatingactionbutton.FloatingActionButton
import no.syrorix.android.architectureutils.adapter.RecyclerViewAdapterBase
import no.syrorix.android.architectureutils.model.Listable
import no.syrorix.android.architectureutils.util.Keyboard
import no.syrorix.android.architectureutils.view.ListItemView
import no.syrorix.mobillett.R
import no.syrorix.mobillett.adapter.ZoneAdapter
import no.syrorix.mobillett.exception.FeatureNotFoundException
import no.syrorix.mobillett.interfaces.ZoneSearchViewListener
import no.syrorix.mobillett.model.FeatureCollectionWithBoundingBox
import no.syrorix.mobillett.model.Zone
import no.syrorix.mobillett.utility.KeyboardHeightObserver
import no.syrorix.mobillett.utility.KeyboardHeightProvider
import no.syrorix.mobillett.view.ZoneMapFooter
import no.syrorix.mobillett.view.ZoneSearchView

abstract class ZoneMapSelectionCommonActivity : ZoneSelectionActivity(), KeyboardHeightObserver {
    lateinit var root: View
    lateinit var searchView: ZoneSearchView
    lateinit var searchList: RecyclerView
    lateinit var mapFooter: ZoneMapFooter
    lateinit var mapErrorView: ViewGroup
    lateinit var mapErrorButton: Button
    lateinit var doneButton: FloatingActionButton

    var oldFromZone: String? = null
    var oldToZone: String? = null
    var oldBothZone: String? = null

    /**
     * Must already be true before this onCreate runs, since initializeMap is only called there; it
     * also decides whether the list starts hidden and whether map refreshes happen in bind.
     */
    @JvmField var useMap: Boolean = false
    /**
     * When true, the list is limited to zones that zoneModel.relations link to the zone at the
     * opposite end of the selection.
     */
    @JvmField var useRelationFiltering: Boolean = false

    lateinit var zoneAdapter: ZoneAdapter
    private lateinit var keyboardHeightProvider: KeyboardHeightProvider
    private lateinit var permissionLauncher: ActivityResultLauncher<String>

    /**
     * Registered at construction because registerForActivityResult must be called before the
     * activity starts; a denied permission does nothing.
     */
    init {
        permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { result ->
            if (result) {
                zoomToUser()
            }
        }
    }

    /**
     * All lateinit views and zoneAdapter must be assigned before this call, and it must run before
     * onResume, which uses keyboardHeightProvider.
     */
    fun init() {

        keyboardHeightProvider = KeyboardHeightProvider(this)

        // View.post defers start until root is attached to its window instead of running it during
        // setup.
        root.post { keyboardHeightProvider.start() }

        searchView.setZoneSearchListener(searchListener)

        // Items are cast to Zone, so the adapter must only hold Zone items or the click throws
        // ClassCastException.
        zoneAdapter.setOnItemClickListener(object : RecyclerViewAdapterBase.OnItemClickListener<Listable, ListItemView> {
            override fun onItemClick(position: Int, view: ListItemView?, item: Listable) {
                if (useMap) {
                    searchList.visibility = View.GONE
                }
                Keyboard.hide(this@ZoneMapSelectionCommonActivity)
                onZoneSelected(item as Zone)
            }
        })
        searchList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        searchList.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        searchList.adapter = zoneAdapter

        // In map mode the list stays hidden until the search view is clicked.
        if (useMap) {
            searchList.visibility = View.GONE
        }
        if (useMap) {
            if (isMapServiceAvailable()) {
                displayMap()
            } else {
                displayMapError()
            }
        }
        downloadZones()
        if (!zoneSelection.isZoneSelected) {
            doneButton.visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (useMap) {
            initializeMap()
        }
    }

    /**
     * The observer is set on resume and cleared on pause, so keyboard callbacks only arrive while
     * the screen is in front.
     */
    override fun onResume() {
        super.onResume()
        keyboardHeightProvider.setKeyboardHeightObserver(this)
        bind()
    }

    override fun onPause() {
        super.onPause()
        keyboardHeightProvider.setKeyboardHeightObserver(null)
    }

    override fun onDestroy() {
        super.onDestroy()
        keyboardHeightProvider.close()
    }

    /**
     * Enter finishes the selection, but the event is still passed on to super.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_ENTER -> onZoneSelectionDone()
        }
        return super.onKeyUp(keyCode, event)
    }

    /**
     * In map mode with the list open, back only closes the list and rebinds instead of leaving the
     * screen.
     */
    override fun onBackPressed() {
        searchView.resetFocus()

        if (useMap) {
            if (searchList.visibility == View.VISIBLE) {
                isSearching = false
                searchList.visibility = View.GONE
                bind()
                return
            }
        }
        super.onBackPressed()
    }

    /**
     * If permission is missing, the launcher asks for it, and its callback calls zoomToUser only
     * when it is granted.
     */
    fun zoomToUserWithPermissionCheck() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            zoomToUser()
        } else {
            permissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
        }
    }

    /**
     * Takes the id from zoneSelection.getId with the negation of the search view's from mode. For
     * a relation with fromId A and toList [B, C], id A adds B and C, while id B adds A. Several
     * matching relations can add the same id more than once. When filtering is off, null is
     * passed.
     */
    fun setReachableStops() {
        if (useRelationFiltering) {
            val id = zoneSelection.getId(!searchView.isFromMode)
            val reachable = ArrayList<String>()

            zoneModel.relations.forEach {
                if (it.fromId == id) {
                    reachable.addAll(it.toList)
                } else if (it.toList.contains(id)) {
                    reachable.add(it.fromId)
                }
            }
            zoneAdapter.setReachableZones(reachable)
        } else {
            zoneAdapter.setReachableZones(null)
        }
    }

    /**
     * Map layers are refreshed first and only in map mode; the search view, footer and done button
     * are always rebound.
     */
    override fun bind() {
        if (useMap) {
            bindGeoJson()
            stopMapAnimation()

            bindSelection()
            bindLabels()
        }
        searchView.bind(zoneSelection)
        mapFooter.bind(zoneSelection, zoneModel)
        bindDoneButton()
    }

    abstract fun initializeMap()
    abstract fun displayMap()
    abstract fun displayMapError()
    abstract fun isMapServiceAvailable(): Boolean
    abstract fun zoomToMapBounds(featureCollection: FeatureCollectionWithBoundingBox,
                                 padding: Int)
    abstract fun bindGeoJson()
    abstract fun bindLabels()
    abstract fun stopMapAnimation()
    abstract fun bindSelection()

    /**
     * The done button shows only when no search is active and a zone is selected.
     */
    fun bindDoneButton() {
        if (isSearching || !zoneSelection.isZoneSelected) {
            doneButton.hide()
        } else {
            doneButton.show()
        }
    }

    /**
     * Each handler recomputes reachable zones before filtering, because the edited end or the
     * selection may have changed.
     */
    private val searchListener = object : ZoneSearchViewListener {
        override fun onSearchViewClick(text: String) {
            isSearching = true
            searchList.visibility = View.VISIBLE
            setReachableStops()
            // filter(null) drops any text filter, so opening the search shows every reachable
            // zone.
            zoneAdapter.filter(null)
            zoneAdapter.notifyDataSetChanged()
            bindDoneButton()
        }

        override fun onLabelClick(text: String) {
            setReachableStops()
            zoneAdapter.filter(null)
            zoneAdapter.notifyDataSetChanged()
        }

        // Clears only the end that is being edited.
        override fun onClearClick() {
            Keyboard.hide(this@ZoneMapSelectionCommonActivity)
            if (searchView.isFromMode) {
                zoneSelection.fromZone = null
            } else {
                zoneSelection.toZone = null
            }
            setReachableStops()
            bind()
        }

        // Swapping the ends changes which zone the reachable set is computed from, so it is
        // recomputed before refiltering.
        override fun onSwitchClick() {
            zoneSelection.switchDirection()
            setReachableStops()
            bind()
            zoneAdapter.filter(null)
            zoneAdapter.notifyDataSetChanged()
        }

        override fun onDone() {
            isSearching = false
            if (useMap) {
                searchList.visibility = View.GONE
            }
            bindDoneButton()
        }

        override fun toTextChanged(text: String) {
            setReachableStops()
            zoneAdapter.filter(text)
            zoneAdapter.notifyDataSetChanged()
        }

        override fun fromTextChanged(text: String) {
            setReachableStops()
            zoneAdapter.filter(text)
            zoneAdapter.notifyDataSetChanged()
        }
    }

    override fun onZonesLoaded(data: FeatureCollectionWithBoundingBox) {
        featureCollection = data
        // The cursor position is read before the adapter is refilled and restored in a posted
        // task; -1 means there is none to restore.
        val focusSelection = searchView.cursorSelection
        zoneAdapter.clear()
        zoneAdapter.addAll(featureCollection, zoneModel)
        if (focusSelection != -1) {
            Handler().post { searchView.setCursorSelection(focusSelection) }
        }

        // Zooming requires map
        if (useMap) {
            // A NullPointerException from zooming is printed and swallowed; the posted camera move
            // is then never queued. On success, the move runs after the bounds zoom.
            try {
                zoomToMapBounds(featureCollection,
                        resources.getDimensionPixelOffset(R.dimen.map_padding))

                Handler().post {
                    moveCameraToZoneSelection()
                }
            } catch (ex: NullPointerException) {
                ex.printStackTrace()
            }

        }
    }

    /**
     * After loading ends, the text filter is cleared so the full list shows.
     */
    override fun onZonesLoadedEnd() {
        zoneAdapter.filter(null)
        zoneAdapter.notifyDataSetChanged()
    }

    /**
     * The picked zone goes to the end being edited. If the other end is still empty,
     * changeSelectionFromTo moves editing to it. For example, picking X in from mode with no to
     * zone sets fromZone to X and switches to the to end.
     */
    override fun onZoneSelected(zone: Zone) {
        isSearching = false

        val editFrom: Boolean
        if (searchView.isFromMode) {
            zoneSelection.fromZone = zone
            editFrom = zoneSelection.toZone == null
            if (editFrom) {
                searchView.changeSelectionFromTo(false)
            }
            searchView.resetFocus()
        } else {
            zoneSelection.toZone = zone
            editFrom = zoneSelection.fromZone == null
            if (editFrom) {
                searchView.changeSelectionFromTo(true)
            }
        }

        // Force refresh bindings
        setReachableStops()
        bind()
        zoneAdapter.filter(null)
        zoneAdapter.notifyDataSetChanged()

        moveCameraToZoneSelection()
    }

    /**
     * Missing zones or features reach zoomToZoneSelection as null, and any exception from the zoom
     * is ignored.
     */
    open fun moveCameraToZoneSelection() {
        if (isMapServiceAvailable()) {
            try {
                zoomToZoneSelection(findFeatureOrNull(zoneSelection.fromZone),
                        findFeatureOrNull(zoneSelection.toZone))
            } catch (e: Exception) {

            }
        }
    }

    /**
     * A null zone and an id with no matching feature both give null.
     */
    private fun findFeatureOrNull(zone: Zone?): Feature? {
        try {
            return if (zone != null) {
                findFeature(zone.zoneId)
            } else {
                null
            }
        } catch (ex: FeatureNotFoundException) {
            return null
        }

    }

    /**
     * Scans the features in order and returns the first one whose zoneId property equals id. It
     * throws when nothing is loaded, there are no features, or nothing matches.
     */
    @Throws(FeatureNotFoundException::class)
    fun findFeature(id: String): Feature {
        featureCollection?.let {
            it.features?.forEach {
                it.let { feature ->
                    if (id == feature.properties.getString("zoneId")) {
                        return feature
                    }
                }
            }
        }
        throw FeatureNotFoundException()
    }

    abstract fun zoomToZoneSelection(from: Feature?, to: Feature?)
    abstract fun zoomToUser()

    override fun onKeyboardHeightChanged(height: Int, orientation: Int) {
        val targetTranslation: Float
        // The done button is only lifted when a zone is selected, because otherwise it is hidden;
        // a hidden button is put back in place for when a zone is selected again.
        // The translation is negative so a 300 px keyboard moves it up by 300 px.
        if (zoneSelection.isZoneSelected) {
            targetTranslation = -height.toFloat()
            doneButton.animate()
                    .translationY(targetTranslation)
                    .setInterpolator(AccelerateDecelerateInterpolator())
                    .setDuration(100)
                    .start()
        } else {
            doneButton.translationY = 0f
        }

        // Bottom padding equal to the keyboard height lets the last rows scroll above the
        // keyboard; a height of 0 removes the padding.
        searchList.setPadding(0, 0, 0, height)
    }

    /**
     * Builds a new collection holding only features with Polygon geometry. It is empty when
     * nothing is loaded.
     */
    protected fun getPolygons(): FeatureCollection {
        val collection = FeatureCollection()
        featureCollection?.let {
            it.features?.let { features ->
                features.filter { it.geometry != null && it.geometry.type == "Polygon" }.forEach { collection.addFeature(it) }
            }
        }
        return collection
    }

}
