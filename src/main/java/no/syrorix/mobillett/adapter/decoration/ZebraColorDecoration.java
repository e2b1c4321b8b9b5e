package no.syrorix.mobillett.adapter.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Paints the rows in two alternating background colours: the first colour behind the first row
 * and every other row after it, the second colour behind the rest. The rows must have no
 * background of their own for the colours to show.
 */
public class ZebraColorDecoration extends RecyclerView.ItemDecoration {

    @ColorRes
    private final int evenColor;
    @ColorRes
    private final int oddColor;
    private final Paint paint = new Paint();

    public ZebraColorDecoration(@ColorRes int evenColor, @ColorRes int oddColor) {
        this.evenColor = evenColor;
        this.oddColor = oddColor;
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Uses the layout position, so the colours follow the rows as they stand in the
            // current layout. Position 0 takes evenColor.
            int position = parent.getChildLayoutPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            // The colour is resolved on every draw, so a theme or configuration change is picked
            // up.
            paint.setColor(ContextCompat.getColor(parent.getContext(), position % 2 == 0 ? evenColor : oddColor));
            // The translation is added so the colour moves with a row during item animations.
            canvas.drawRect(child.getLeft() + child.getTranslationX(), child.getTop() + child.getTranslationY(),
                    child.getRight() + child.getTranslationX(), child.getBottom() + child.getTranslationY(), paint);
        }
    }
}
