package no.syrorix.mobillett.utility;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

import no.syrorix.mobillett.R;

/**
 * Measures the soft keyboard height with an invisible popup that is zero pixels wide and full
 * height and resizes with the keyboard. Heights are kept per orientation and passed to an optional
 * observer.
 */
public class KeyboardHeightProvider extends PopupWindow {

    /** The view that is used to calculate the keyboard height */
    private View popupView;

    /** The parent view */
    private View parentView;

    /** The activity used to read the display size and orientation */
    private Activity activity;

    /** Keyboard height observer */
    private KeyboardHeightObserver observer;

    /**
     * Last positive keyboard height measured in each orientation, in pixels. Stays 0 until the
     * keyboard has been seen open in that orientation.
     */
    private int keyboardPortraitHeight;
    private int keyboardLandscapeHeight;

    /**
     * Gap measured while the keyboard was hidden (zero or negative) in each orientation. It is
     * subtracted from later readings so a baseline gap is not counted as keyboard. Example: hidden
     * gives -24, then a reading of 776 reports 776 - (-24) = 800.
     */
    private int keyboardPortraitHeightDelta;
    private int keyboardLandscapeHeightDelta;


    public KeyboardHeightProvider(Activity activity) {
        super(activity);

        this.activity = activity;

        // construct a popup window that can be used to
        // measure the view layout
        LayoutInflater inflator = LayoutInflater.from(activity);
        // Null root because the popup view has no parent until it is set as the content view.
        this.popupView = inflator.inflate(R.layout.popupwindow, null, false);
        setContentView(popupView);

        // set the keyboard to be always visible
        // "These flags can't be used with SOFT_INPUT_STATE_UNCHANGED or SOFT_INPUT_STATE_ALWAYS_VISIBLE.":
        setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);


        // make this a view more like a window. Without this set the input
        // mode the pop up will cover the activity
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);


        // get the content view of the activity, used as the parent view
        parentView = activity.findViewById(android.R.id.content);

        // zero width, full height
        setWidth(0);
        // Full height makes the popup's visible frame end where the keyboard begins.
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);

        // attach the keyboard height listener
        popupView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (popupView != null) {
                    handleOnGlobalLayout();
                }
            }
        });
    }

    /**
     * Start the keyboard height provider.
     * <p>
     * Does nothing if it is already showing or the parent view has no window token yet.
     */
    public void start() {
        // The popup can only be shown once the parent has a window token. If that is not yet the
        // case this does nothing, so call it again after the activity's views are attached.
        if (!isShowing() && parentView.getWindowToken() != null) {
            setBackgroundDrawable(new ColorDrawable(0));
            showAtLocation(parentView, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /** Close the keyboard height provider */
    public void close() {
        // The observer is cleared first so layout passes during or after dismissal notify no one.
        this.observer = null;
        dismiss();
    }

    /**
     * Set the keyboard height observer to this provider.
     *
     * @param observer
     *            The observer to be added to this provider.
     */
    public void setKeyboardHeightObserver(KeyboardHeightObserver observer) {
        this.observer = observer;
    }

    public int getKeyboardHeight() {
        int orientation = getScreenOrientation();

        return getKeyboardHeight(orientation);
    }

    /**
     * Only the deltas are saved. Heights are measured again on the next layout.
     */
    public Bundle onSaveInstanceState() {
        Bundle state = new Bundle();

        state.putInt("keyboardPortraitHeightDelta", keyboardPortraitHeightDelta);
        state.putInt("keyboardLandscapeHeightDelta", keyboardLandscapeHeightDelta);

        return state;
    }

    public void onRestoreInstanceState(Bundle state) {
        keyboardPortraitHeightDelta = state.getInt("keyboardPortraitHeightDelta");
        keyboardLandscapeHeightDelta = state.getInt("keyboardLandscapeHeightDelta");
    }

    public int getKeyboardHeight(int orientation) {
        return orientation == Configuration.ORIENTATION_PORTRAIT
                ? keyboardPortraitHeight
                : keyboardLandscapeHeight;
    }

    private int getScreenOrientation() {
        return activity.getResources().getConfiguration().orientation;
    }

    private void handleOnGlobalLayout() {

        Point screenSize = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screenSize);

        Rect rect = new Rect();
        popupView.getWindowVisibleDisplayFrame(rect);

        // a non-positive difference means the keyboard is hidden; it is kept as the
        // offset to subtract from later measurements in the same orientation
        int orientation = getScreenOrientation();
        // Positive only when the visible frame ends above the bottom of the display, i.e. the
        // keyboard is open.
        int keyboardHeight = screenSize.y - rect.bottom;

        if (keyboardHeight <=0) {
            if (orientation== Configuration.ORIENTATION_PORTRAIT) {
                keyboardPortraitHeightDelta = keyboardHeight;
            } else {
                keyboardLandscapeHeightDelta = keyboardHeight;
            }
            // A hidden keyboard is always reported as height 0.
            notifyKeyboardHeightChanged(0, orientation);
        } else {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                keyboardHeight -= keyboardPortraitHeightDelta;
                this.keyboardPortraitHeight = keyboardHeight;
            } else {
                keyboardHeight -= keyboardLandscapeHeightDelta;
                this.keyboardLandscapeHeight = keyboardHeight;
            }

            notifyKeyboardHeightChanged(keyboardHeight, orientation);
        }
    }


    private void notifyKeyboardHeightChanged(int height, int orientation) {
        // Read once so a close() between the check and the call cannot leave a null observer.
        KeyboardHeightObserver observer = this.observer;
        if (observer != null) {
            observer.onKeyboardHeightChanged(height, orientation);
        }
    }
}
