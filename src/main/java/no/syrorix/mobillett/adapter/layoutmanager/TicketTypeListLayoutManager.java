package no.syrorix.mobillett.adapter.layoutmanager;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Layout manager of the ticket type list; it lays the list out as a LinearLayoutManager does.
 */
public class TicketTypeListLayoutManager extends LinearLayoutManager {

    /**
     * Orientation is one of LinearLayoutManager's constants; reverseLayout lays the items out from
     * the end.
     */
    public TicketTypeListLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
