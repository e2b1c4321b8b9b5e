package no.syrorix.mobillett.view

import android.content.Context
import android.text.Editable
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import no.syrorix.mobillett.utility.SimpleTextWatcher

/**
 * Provides a stop search box that sends each text change and each click on the field to a
 * listener's onSearch, and sends clears to onSearchCleared. The host assigns the lateinit views,
 * calls init, then calls setIsSearching while a search runs. bind recomputes the spinner, search
 * icon and clear-button visibility from isSearching and the current text. Clearing sets empty
 * text, which fires the text watcher first, so onSearch("") runs before onSearchCleared.
 */
open class StopSearchView : RelativeLayout {

    lateinit var queryView: EditText

    lateinit var searchIconView: ImageView

    lateinit var progressBarView: ProgressBar

    lateinit var clearSearchButton: ImageButton

    /**
     * When true, the spinner replaces the search icon.
     */
    private var isSearching: Boolean = false

    /**
     * Null until setListener is called; events before that still update the view but are not
     * reported.
     */
    private var listener: OnStopSearchListener? = null

    interface OnStopSearchListener {
        fun onSearch(query: String)
        fun onSearchCleared()
    }

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun init() {
        // A click re-sends the current text, so a search can repeat without editing.
        queryView.setOnClickListener {
            bind()
            listener?.onSearch(queryView.text.toString())
        }
        queryView.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                bind()
                listener?.onSearch(s.toString())
            }
        })
        // The initial bind shows the icon and hides the spinner, and hides the clear button when
        // the field starts empty.
        bind()
    }

    fun setListener(listener: OnStopSearchListener) {
        this.listener = listener
    }

    fun setIsSearching(isSearching: Boolean) {
        this.isSearching = isSearching
        bind()
    }

    private fun bind() {
        progressBarView.visibility = if (isSearching) View.VISIBLE else View.GONE
        searchIconView.visibility = if (isSearching) View.GONE else View.VISIBLE
        val text = queryView.text
        // The clear button is shown only when the field has text.
        clearSearchButton.visibility = if (text.length == 0) View.GONE else View.VISIBLE
    }

    fun onClearSearchButtonClick() {
        queryView.setText("")
        listener?.onSearchCleared()
    }
}
