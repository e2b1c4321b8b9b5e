/*
 * Two-field search bar for choosing a from zone and a to zone. A single mode flag, isFrom, decides
 * which side is selected, which label is checked and which side text changes are reported for. The
 * view fields are protected and unset here, so a subclass must bind them and then call init().
 * init() applies the hints, syncs the labels, attaches the listeners and parks focus on the dummy
 * view. Focus, label and clear actions first update the mode and then forward to the optional
 * ZoneSearchViewListener, so the callback sees the mode that matches the touched side.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.interfaces.ZoneSearchViewListener;
import no.syrorix.mobillett.model.ZoneSelection;
import no.syrorix.mobillett.utility.SimpleTextWatcher;

public class ZoneSearchView extends RelativeLayout {
    /**
     * Optional. Every callback site checks it for null, so events that happen before
     * setZoneSearchListener are dropped.
     */
    private ZoneSearchViewListener listener;

    protected SearchViewLabel fromLabel;
    protected EditText fromEditText;
    protected SearchViewLabel toLabel;
    protected EditText toEditText;
    protected ViewGroup focusDummy;
    protected ImageButton switchImageView;

    /**
     * True means the from side is selected. It starts as from and is forced back to from on each
     * attach to a window.
     */
    private boolean isFrom = true;

    /**
     * These stay empty when no attribute set is given. Otherwise they are replaced by the styled
     * values, which may be null if the attribute is absent.
     */
    private String fromHint = "";
    private String toHint = "";

    public ZoneSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray ta = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.ZoneSearchView, 0, 0);
            fromHint = ta.getString(R.styleable.ZoneSearchView_fromHint);
            toHint = ta.getString(R.styleable.ZoneSearchView_toHint);
            // recycle hands the TypedArray back for reuse, so it must not be read after this line.
            ta.recycle();
        }
    }

    public ZoneSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoneSearchView(Context context) {
        this(context, null, 0);
    }

    /**
     * Must run only after the view fields are bound, since every line dereferences them. Calling
     * it twice would add a second text watcher to each field.
     */
    protected void init() {
        fromEditText.setHint(fromHint);
        fromLabel.setChecked(isFromMode());
        toEditText.setHint(toHint);
        toLabel.setChecked(!isFromMode());

        setListeners();
        resetFocus();
    }

    private void setListeners() {
        // One watcher is shared by both fields, and it reports by mode, not by which field
        // changed. For example, if the from side is selected and the to text is set,
        // fromTextChanged is called with the from text.
        SimpleTextWatcher watcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    if (isFrom) {
                        listener.fromTextChanged(getFromString());
                    } else {
                        listener.toTextChanged(getToString());
                    }
                }
            }
        };

        fromEditText.addTextChangedListener(watcher);
        toEditText.addTextChangedListener(watcher);

        // Gaining focus selects that side before notifying. A tap into the to field therefore
        // switches the mode to to, then reports its trimmed text through onSearchViewClick.
        fromEditText.setOnFocusChangeListener((view, isFocused) -> {
            if (isFocused) {
                changeSelectionFromTo(true);
                if (listener != null) listener.onSearchViewClick(getFromString());
            }
        });
        toEditText.setOnFocusChangeListener((view, isFocused) -> {
            if (isFocused) {
                changeSelectionFromTo(false);
                if (listener != null) listener.onSearchViewClick(getToString());
            }
        });

        // Swallow all editor actions
        fromEditText.setOnEditorActionListener((textView, actionId, event) -> true);
        toEditText.setOnEditorActionListener((textView, actionId, event) -> true);
    }

    protected void onFromLabelClick() {
        changeSelectionFromTo(true);
        if (listener != null) listener.onLabelClick(getFromString());
        resetFocus();
    }

    protected void onToLabelClick() {
        changeSelectionFromTo(false);
        if (listener != null) listener.onLabelClick(getToString());
        resetFocus();
    }

    /**
     * The mode changes before the text is cleared, so the watcher fired by setText reports an
     * empty string for this side.
     */
    protected void onFromClearClick() {
        changeSelectionFromTo(true);
        if (listener != null) listener.onClearClick();
        fromEditText.setText("");
    }

    protected void onToClearClick() {
        changeSelectionFromTo(false);
        if (listener != null) listener.onClearClick();
        toEditText.setText("");
    }

    /**
     * Only animates and notifies; it does not change the mode or the field texts itself.
     */
    protected void onZoneSwitchButtonClick() {
        switchImageView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.animation_rotation));
        if (listener != null) listener.onSwitchClick();
    }

    /**
     * Trimmed, so "  Oslo " is reported as "Oslo".
     */
    private String getFromString() {
        return fromEditText.getText().toString().trim();
    }

    private String getToString() {
        return toEditText.getText().toString().trim();
    }

    public void setZoneSearchListener(ZoneSearchViewListener listener) {
        this.listener = listener;
    }

    public void changeSelectionFromTo(boolean isFrom) {
        fromLabel.setChecked(isFrom);
        toLabel.setChecked(!isFrom);
        this.isFrom = isFrom;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach resets the view to from mode, so a view reattached while in to mode comes
        // back in from mode.
        changeSelectionFromTo(true);
    }

    public boolean isFromMode() {
        return isFrom;
    }

    // Moves focus to the dummy view so neither field keeps it
    public void resetFocus() {
        fromEditText.clearFocus();
        toEditText.clearFocus();
        focusDummy.requestFocus();
    }

    /**
     * Returns the cursor start in the selected field, or -1 when that field does not hold focus,
     * such as right after resetFocus.
     */
    public int getCursorSelection() {
        return isFromMode()
            ? fromEditText.hasFocus() ? fromEditText.getSelectionStart() : -1
            : toEditText.hasFocus() ? toEditText.getSelectionStart() : -1;
    }

    /**
     * Requesting focus can fire the focus listener, which reselects the side and calls
     * onSearchViewClick. A selection past the end of the text, such as 6 for "Oslo", throws
     * IndexOutOfBoundsException, which is swallowed and leaves the field focused.
     */
    public void setCursorSelection(int selection) {
        try {
            if (isFromMode()) {
                fromEditText.requestFocus();
                fromEditText.setSelection(selection);
            } else {
                toEditText.requestFocus();
                toEditText.setSelection(selection);
            }
        } catch (IndexOutOfBoundsException ignored) {
        }
    }

    /**
     * Focus is cleared first, so the texts are written while neither field is focused. Each
     * setText still fires the shared watcher for the selected side. getName(true) supplies the
     * from text and getName(false) the to text.
     */
    public void bind(ZoneSelection zoneSelection) {
        resetFocus();
        fromEditText.setText(zoneSelection.getName(true));
        toEditText.setText(zoneSelection.getName(false));
    }
}
