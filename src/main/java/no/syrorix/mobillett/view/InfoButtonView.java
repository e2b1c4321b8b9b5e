/*
 * Shows a ContactLink as a text label plus an optional icon loaded by URL; imageView and textView
 * are only assigned by InfoButtonView_ after its layout is inflated, so bind needs such an
 * instance.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import no.syrorix.android.architectureutils.adapter.ViewWrapper;
import no.syrorix.android.restserviceutils.exceptions.NoSuchLinkException;
import no.syrorix.mobillett.model.ContactLink;

public class InfoButtonView extends FrameLayout implements ViewWrapper.Binder<ContactLink> {

    protected ImageView imageView;
    protected TextView textView;

    public InfoButtonView(Context context) {
        this(context, null);
    }

    public InfoButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InfoButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void bind(ContactLink link) {
        textView.setText(link.getName());
        try {
            // getIconLink throws NoSuchLinkException when there is no icon, which skips the load
            // and hides the image; the next line re-shows the image so a reused view hidden by an
            // earlier item becomes visible again.
            Picasso.get().load(link.getIconLink().getUrl()).into(imageView);
            imageView.setVisibility(View.VISIBLE);
        } catch (NoSuchLinkException e) {
            imageView.setVisibility(View.GONE);
        }
    }
}
