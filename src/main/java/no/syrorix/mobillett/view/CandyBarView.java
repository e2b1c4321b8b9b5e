/*
 * Draws a bar filled with the progress-bar colour and diagonal stripes that scrolls left at a
 * steady speed while the view is attached. onSizeChanged builds one stripe tile from the view
 * height, then a pre-tiled bar bitmap from that tile. onDraw shifts that bitmap by the time
 * elapsed since the previous frame. run() invalidates the view and posts itself again about 30
 * times a second on the handler. onAttachedToWindow starts that loop and onDetachedFromWindow
 * stops it.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import no.syrorix.mobillett.R;

public class CandyBarView extends View implements Runnable {
    private final Paint paint = new Paint();
    private Bitmap stripeBitmap;
    private Bitmap candyBarBitmap;

    private Handler handler;
    private double pxPerSecond;

    private long lastTime, timeNow;
    private double diffMs, xPosition;
    private int stripeWidth, candyBarWidth;
    private Rect backgroundRect;

    public CandyBarView(Context context) {
        this(context, null);
    }

    public CandyBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CandyBarView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ContextCompat.getColor(context, R.color.ticket_progressbar));
        paint.setAntiAlias(false);
        // A no-argument Handler is tied to the Looper of the thread building the view, so run()
        // and its reposts run on that thread.
        handler = new Handler();
        // The dimension resource is read in whole pixels and taken as the scroll speed in pixels
        // per second.
        pxPerSecond = getContext().getResources().getDimensionPixelSize(R.dimen.dpPrSecond);
        // Starting the clock here means the first frame's shift covers the time since
        // construction.
        lastTime = System.currentTimeMillis();

        backgroundRect = new Rect();

    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Bitmap.createBitmap throws on a zero width or height, so bitmaps are only built for a
        // real size. The stripe tile must come first, because getCandyBarBitmap reads stripeWidth
        // and stripeBitmap.
        if (w > 0 && h > 0) {
            stripeBitmap = getStripeBitmap(h);
            stripeWidth = stripeBitmap.getWidth();
            candyBarBitmap = getCandyBarBitmap(w, h);
        }
        backgroundRect.set(0, 0, w, h);
        invalidate();

    }

    /**
     * The tile is twice as wide as it is tall. The canvas is turned -45 degrees about the tile
     * centre, and a band is drawn across it between a quarter and three quarters of the height.
     * The rotation is undone before returning.
     */
    private Bitmap getStripeBitmap(final int h) {
        final Bitmap bmp = Bitmap.createBitmap(h * 2, h, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();
        paint.setColor(ContextCompat.getColor(getContext(), R.color.black));
        paint.setAntiAlias(false);
        canvas.save();
        canvas.rotate(-45, bmp.getWidth() / 2, bmp.getHeight() / 2);
        canvas.drawRect(0, bmp.getHeight() * 3 / 4, bmp.getWidth(), bmp.getHeight() / 4, paint);
        canvas.restore();
        return bmp;
    }

    private Bitmap getCandyBarBitmap(final int w, final int h) {
        // Example: w = 1000 and stripeWidth = 80 give numStripes = 12 and candyBarWidth = 13 * 80
        // = 1040. The bitmap is then 2080 wide, so any shift in (-1040, 0] still covers the full
        // 1000 px view.
        final int numStripes = (int) Math.ceil(w / stripeWidth);
        candyBarWidth = stripeWidth * (numStripes + 1);
        final Bitmap bmp = Bitmap.createBitmap(candyBarWidth * 2, h, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas();
        canvas.setBitmap(bmp);

        // Fills the whole bitmap with the progress-bar colour from the shared paint, then tiles
        // the stripe every stripeWidth pixels. A last tile that runs past the edge is clipped.
        canvas.drawRect(0, 0, bmp.getWidth(), bmp.getHeight(), paint);
        for (int i = 0; i < bmp.getWidth(); i += stripeWidth) {
            if (stripeBitmap != null) {
                canvas.drawBitmap(stripeBitmap, i, 0, paint);
            }
        }
        return bmp;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        timeNow = System.currentTimeMillis();
        // Elapsed milliseconds since the previous frame, so the speed holds even when frames
        // arrive late.
        diffMs = timeNow - lastTime;
        // Example: at 100 px/s, a 33 ms gap moves the bar 3.3 px left.
        double pixelsToMove = pxPerSecond * diffMs / 1000;
        // The fraction is kept, so movements under a pixel a frame add up; stays 0 while
        // candyBarWidth is still 0, where the remainder would be NaN.
        xPosition = candyBarWidth > 0 ? (xPosition - pixelsToMove) % candyBarWidth : 0;

        // No bitmap exists until the first non-zero size, so frames before that draw nothing.
        if (candyBarBitmap != null) {
            canvas.drawBitmap(candyBarBitmap, (float) xPosition, 0, paint);
        }

        // Updated after drawing so the next frame measures from this one.
        lastTime = timeNow;
    }

    @Override
    public void run() {
        invalidate();
        // 1000 / 30 is integer division, giving a 33 ms delay per frame.
        handler.postDelayed(this, (1000 / 30));

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Goes on where a detach stopped it, as one loop with any started before.
        handler.removeCallbacks(this);
        // Draws at once and schedules the next frame.
        run();
    }

    @Override
    protected void onDetachedFromWindow() {
        // A detached bar stops its loop, which would otherwise keep a dropped card and its screen.
        handler.removeCallbacks(this);
        super.onDetachedFromWindow();
    }
}
