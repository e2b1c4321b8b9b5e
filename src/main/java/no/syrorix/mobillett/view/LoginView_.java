/*
 * Builds LoginView from R.layout.login_view. Each constructor registers the instance with its own
 * notifier, after the superclass constructor has hidden the view and set its background.
 * onFinishInflate inflates the layout on first call only, then fires the notifier. onViewChanged
 * then assigns the title text field and routes login button clicks to onLoginButtonClick. The
 * build factories run onFinishInflate for views created in code.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import no.syrorix.mobillett.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginView_
    extends LoginView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps onFinishInflate from inflating twice when both build and the framework invoke it.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public LoginView_(Context context) {
        super(context);
        init_();
    }

    public LoginView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public LoginView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * A view made with new never gets onFinishInflate from an inflater, so it is called here to
     * add the children and bind them.
     */
    public static LoginView build(Context context) {
        LoginView_ instance = new LoginView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.login_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes to the currently installed static notifier, so this instance's own
        // notifier is put in place briefly and the previous one restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static LoginView build(Context context, AttributeSet attrs) {
        LoginView_ instance = new LoginView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static LoginView build(Context context, AttributeSet attrs, int defStyleRes) {
        LoginView_ instance = new LoginView_(context, attrs, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        loginTextView = hasViews.internalFindViewById(R.id.login_text);
        // If the layout has no login_button, no click handler is attached and onLoginButtonClick
        // is never reached.
        View view = hasViews.internalFindViewById(R.id.login_button);
        if (view!= null) {
            view.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    LoginView_.this.onLoginButtonClick();
                }

            });
        }
    }

}
