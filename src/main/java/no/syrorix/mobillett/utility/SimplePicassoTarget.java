/*
 * Empty default implementations of the prepare and failure callbacks leave implementers only
 * onBitmapLoaded to write.
 */
package no.syrorix.mobillett.utility;

import android.graphics.drawable.Drawable;

import com.squareup.picasso.Target;

public interface SimplePicassoTarget extends Target {

    @Override
    default void onPrepareLoad(Drawable placeHolderDrawable) {
    }

    @Override
    default void onBitmapFailed(Exception e, Drawable errorDrawable) {
    }
}
