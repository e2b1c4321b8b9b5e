/*
 * A list row with a switch. It reports user toggles to an optional `OnToggleListener` but stays
 * silent when the state is set through `bind`. `toggleInit` installs the switch's change handler
 * and makes a tap anywhere on the row flip the switch. It must run after `switchButton` has been
 * assigned.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.switchmaterial.SwitchMaterial;

public class ToggleListItemView extends SimpleListItemView {

    protected SwitchMaterial switchButton;

    public ToggleListItemView(Context context) {
        this(context, null, 0);
    }

    public ToggleListItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private OnToggleListener listener;

    // Suppresses listener callbacks while bind() sets the state programmatically
    private boolean isListening = true;

    protected void toggleInit() {
        // Each checked-state change reaches the listener only when one is set and `isListening` is
        // true.
        switchButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(null!=listener && isListening) {
                listener.onToggle(isChecked);
            }
        });

        // A tap on the row flips the switch, and the change handler above then reports it like a
        // direct switch tap.
        setOnClickListener(v -> switchButton.toggle());
    }

    public void setOnToggleListener(OnToggleListener listener) {
        this.listener = listener;
    }

    public void bind(boolean isEnabled) {
        // Example: `bind(true)` on an unchecked switch checks it without calling `onToggle`. A
        // later user tap reports `false`.
        isListening = false;
        switchButton.setChecked(isEnabled);
        isListening = true;
    }

    public interface OnToggleListener {
        void onToggle(boolean isEnabled);
    }
}
