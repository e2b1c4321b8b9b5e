/*
 * Radio button styled in code as a centred, upper-case, bold condensed label with the same
 * search_label_padding on all four sides.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.radiobutton.MaterialRadioButton;

import no.syrorix.mobillett.R;

public class SearchViewLabel extends MaterialRadioButton {

    public SearchViewLabel(@NonNull final Context context) {
        // The shorter constructors pass null attributes and a default style of 0, so all styling
        // happens in the three-argument constructor.
        this(context, null);
    }

    public SearchViewLabel(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressWarnings("deprecation")
    public SearchViewLabel(@NonNull final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // These are wrap-content params; a parent that adds the view with its own layout params
        // replaces them.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER);
        int padding = getResources().getDimensionPixelSize(R.dimen.search_label_padding);
        setPadding(padding, padding, padding, padding);
        setAllCaps(true);
        // The size of 16 is in dip, so it scales with screen density but not with the user's
        // font-size setting.
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD), defStyleAttr);
    }

}
