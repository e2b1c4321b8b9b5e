package no.syrorix.mobillett.adapter.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds a space before the first item and after the last one, so a scrolling list starts and ends
 * away from its edges.
 */
public class FirstLastItemSpacesDecoration extends RecyclerView.ItemDecoration {

    /**
     * Only horizontal lists are handled; the spaces go on the left of the first item and the right
     * of the last.
     */
    public enum Orientation {
        HORIZONTAL
    }

    private final Orientation orientation;
    private final int firstSpace;
    private final int lastSpace;

    /**
     * The spaces are dimension resources, read once here in pixels.
     */
    public FirstLastItemSpacesDecoration(Context context, Orientation orientation,
                                         @DimenRes int firstSpace, @DimenRes int lastSpace) {
        this.orientation = orientation;
        this.firstSpace = context.getResources().getDimensionPixelSize(firstSpace);
        this.lastSpace = context.getResources().getDimensionPixelSize(lastSpace);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view that is being removed has no adapter position and gets no extra space.
        if (position == RecyclerView.NO_POSITION || orientation != Orientation.HORIZONTAL) {
            return;
        }
        if (position == 0) {
            outRect.left = firstSpace;
        }
        // Both tests can hold for one item, so a single-item list gets both spaces. The count is
        // the one for the layout being done.
        if (position == state.getItemCount() - 1) {
            outRect.right = lastSpace;
        }
    }
}
