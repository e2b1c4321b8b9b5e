/*
 * Full-screen cover that asks the user to log in. It hides itself while the application reports a
 * logged-in user and forwards taps on its login button to a registered listener. loginTextView and
 * the button wiring come from LoginView_ after its layout is inflated.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.utility.MobillettApplication;

public class LoginView extends RelativeLayout {
    protected TextView loginTextView;
    private OnLoginClickListener listener;

    public LoginView(Context context) {
        this(context, null);
    }

    public LoginView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Hide login view by default
        setVisibility(GONE);

        // Consume all click events
        setClickable(true);

        // Make sure that background is not transparent
        setBackgroundResource(R.color.white);
    }

    /**
     * Needs to be called again whenever login state changes, since visibility is only updated here
     * and starts as GONE.
     */
    public void bind(MobillettApplication application) {
        setVisibility(application.isLoggedIn() ? View.GONE : View.VISIBLE);
    }

    public void setOnLoginClickListener(OnLoginClickListener listener) {
        this.listener = listener;
    }

    /**
     * Taps before a listener is set, or after it is set to null, are dropped silently; LoginView_
     * calls this from the login button's click handler.
     */
    protected void onLoginButtonClick() {
        if (listener != null) {
            listener.onLoginClick();
        }
    }

    /**
     * Set title text value
     * @param resId Text resource id
     */
    public void setText(int resId) {
        // Requires loginTextView to be assigned, which LoginView_ does in onViewChanged; on a bare
        // LoginView it is null.
        loginTextView.setText(resId);
    }

    public interface OnLoginClickListener {
        void onLoginClick();
    }
}
