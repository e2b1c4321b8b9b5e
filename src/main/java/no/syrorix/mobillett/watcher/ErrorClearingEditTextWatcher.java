/*
 * Clears the error shown on a text field and on its TextInputLayout as soon as the field's text
 * changes.
 */
package no.syrorix.mobillett.watcher;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

public class ErrorClearingEditTextWatcher implements TextWatcher {
    private final EditText view;
    private final TextInputLayout parent;

    /**
     * Private, so bind is the only way to create one. The new instance registers itself, so the
     * field's listener list is what keeps it reachable.
     */
    private ErrorClearingEditTextWatcher(EditText view, TextInputLayout parent) {
        this.view = view;
        this.parent = parent;
        view.addTextChangedListener(this);
    }

    public static void bind(EditText view, TextInputLayout parent) {
        new ErrorClearingEditTextWatcher(view, parent);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Both errors are cleared on every change, including changes made from code.
        parent.setError(null);
        view.setError(null);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
