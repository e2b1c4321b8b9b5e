/*
 * Callbacks from a from/to zone search view: switching, label and view clicks by tag, text changes
 * in each field, clearing, and completion.
 */
package no.syrorix.mobillett.interfaces;

public interface ZoneSearchViewListener {

    void onSwitchClick();

    void onLabelClick(String tag);

    void fromTextChanged(String input);

    void toTextChanged(String input);

    void onSearchViewClick(String tag);

    void onClearClick();

    void onDone();
}
