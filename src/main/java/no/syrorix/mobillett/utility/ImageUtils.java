/*
 * Builds bitmaps for display: it turns drawables into bitmaps, draws pill-shaped text labels for
 * map markers, changes saturation and upscales by whole factors. Each method except the first
 * returns a new ARGB_8888 bitmap and leaves its input unchanged.
 */
package no.syrorix.mobillett.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import no.syrorix.mobillett.R;

public class ImageUtils {

    public static Bitmap getBitmapFromDrawable(Drawable drawable) {
        // Returns the drawable's own bitmap, not a copy, so changing it changes the drawable.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        // Drawables with no intrinsic size, such as color drawables, which report -1, are drawn
        // into a 1×1 bitmap.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // The drawable fills the whole canvas; as a side effect, its bounds stay changed after the
        // call.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap drawTextToBitmap(Context gContext, String gText, int backgroundColor, int textcolor) {
        int gTextSize = gContext.getResources().getDimensionPixelSize(R.dimen.map_marker_text_size);
        Rect bounds = new Rect();

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(backgroundColor);
        // The size is set before measuring, because getTextBounds uses the paint's current size.
        paint.setTextSize(gTextSize);

        paint.getTextBounds(gText, 0, gText.length(), bounds);
        float padding = gContext.getResources().getDimensionPixelOffset(R.dimen.map_marker_text_padding);

        // With text bounds of 40×20 and a padding of 10, the bitmap is 55×30.
        Bitmap bitmap = Bitmap.createBitmap((int) (bounds.width() + (padding * 1.5f)), bounds.height() + (int) padding, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // A radius of half the height, 15 for a 30-pixel height, makes both ends round: a circle
        // at x 15, another at x 40, and a rectangle between them.
        float cornerRadius = bitmap.getHeight() / 2f;
        canvas.drawCircle(cornerRadius, cornerRadius, cornerRadius, paint);
        canvas.drawRect(cornerRadius, 0, bitmap.getWidth() - cornerRadius, bitmap.getHeight(), paint);
        canvas.drawCircle(bitmap.getWidth() - cornerRadius, cornerRadius, cornerRadius, paint);

        paint.setColor(textcolor);
        // For 55×30 with 40×20 text, x is (55 - 40) / 2 = 7 (integer division) and the baseline y
        // is 30 - 5 = 25.
        canvas.drawText(gText, ((bitmap.getWidth() - bounds.width()) / 2), bitmap.getHeight() - ((bitmap.getHeight() - bounds.height()) / 2), paint);

        return bitmap;
    }

    public static Bitmap updateSaturation(Bitmap src, float saturation) {
        Bitmap bmOut = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmOut);
        Paint paint = new Paint();
        ColorMatrix matrix = new ColorMatrix();
        // A saturation of 0 gives greyscale, 1 leaves colours as they are, and values above 1 make
        // colours stronger.
        matrix.setSaturation(saturation);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(matrix);
        paint.setColorFilter(f);
        c.drawBitmap(src, 0, 0, paint);
        return bmOut;
    }


    public static Bitmap getScaledBitmap(Bitmap bitmap, int scalingFactor) {
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap.getWidth() * scalingFactor, bitmap.getHeight() * scalingFactor, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scaledBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(false);

        final Matrix matrix = new Matrix();
        // With a factor of 3, a 10×10 bitmap is drawn enlarged into a 30×30 one.
        matrix.preScale(scalingFactor, scalingFactor);
        canvas.drawBitmap(bitmap, matrix, null);

        return scaledBitmap;
    }
}
