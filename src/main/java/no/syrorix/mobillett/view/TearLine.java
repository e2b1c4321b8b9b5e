/*
 * Draws a strip in the tear colour with a row of round holes along the top edge, or along the
 * bottom edge when tearOrientation is 1, giving a perforated look. Drawing goes to an offscreen
 * ARGB bitmap, where the CLEAR xfermode of the dot paint sets the pixels inside each circle to
 * transparent; the result is then copied onto the view's canvas. The bitmap is dropped on every
 * size change and created again at the next draw with a non-zero size.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import no.syrorix.mobillett.R;

public class TearLine
    extends View
{

    /**
     * With CLEAR the paint's colour has no effect: every pixel a circle covers becomes fully
     * transparent.
     */
    private Paint dotPaint = new Paint();

    private Paint backgroundPaint;

    /**
     * Hole radius in pixels, taken from the tear_radius dimension.
     */
    private int radius;

    private Bitmap bitmap;

    private Canvas offscreenCanvas;

    /**
     * 0 puts the holes on the top edge and 1 on the bottom edge; any other value is drawn like 0.
     */
    private int orientation;

    public TearLine(Context context) {
        this(context, null, 0);
    }

    public TearLine(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TearLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dotPaint.setAntiAlias(true);
        dotPaint.setColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
        dotPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        backgroundPaint = new Paint();
        backgroundPaint.setColor(ContextCompat.getColor(getContext(), R.color.white));
        radius = getResources().getDimensionPixelSize(R.dimen.tear_radius);

        // Without attributes the colour stays white and the orientation stays 0. With attributes,
        // a missing tearColor falls back to Color.WHITE.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TearLine, defStyleAttr, 0);
            try {
                orientation = a.getInt(R.styleable.TearLine_tearOrientation, 0);
                backgroundPaint.setColor(a.getColor(R.styleable.TearLine_tearColor, Color.WHITE));
            } finally {
                a.recycle();
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The offscreen bitmap is made again at the new size on the next draw.
        bitmap = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The offscreen bitmap is created at the first non-zero size after each size change; an
        // empty canvas draws nothing.
        if (bitmap == null && canvas.getWidth() != 0 && canvas.getHeight() != 0) {
            bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
            offscreenCanvas = new Canvas(bitmap);
        }
        if (bitmap == null) {
            return;
        }
        // Multiplying by transparent sets every pixel to zero, which wipes the last frame before
        // the strip is drawn again.
        offscreenCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.MULTIPLY);
        // For example, a width of 300 px and a radius of 10 give 10 dots spaced 30 px apart. The
        // loop runs from 0 to dotCount inclusive, so it draws 11 circles at x = 0, 30 … 300, with
        // half holes at both ends.
        int dotCount = getWidth() / (3 * radius);
        float space = ((float) getWidth()) / dotCount;
        offscreenCanvas.drawRect(0, 0, getWidth(), getHeight(), backgroundPaint);
        for (int i = 0; i <= dotCount; i++) {
            if (orientation == 1) {
                // Each centre sits on the edge line itself, so only half of each circle cuts into
                // the strip.
                offscreenCanvas.drawCircle(i * space, getHeight(), radius, dotPaint);
            }
            else {
                offscreenCanvas.drawCircle(i * space, 0, radius, dotPaint);
            }
        }
        // The view's canvas receives the strip with the holes left see-through.
        canvas.drawBitmap(bitmap, 0, 0, new Paint());
    }
}
