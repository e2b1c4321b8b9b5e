/*
 * Lists ticket durations in sorted order with one marked as selected. Items are wrapped in
 * TicketTypeDurationSelection, dropped on add when an equal duration is already present, and
 * sorted by duration on every getItems call. onBindViewHolder marks the item at selectedIndex, and
 * setSelectedIndex redraws the old and new rows and then speaks the new choice.
 */
package no.syrorix.mobillett.adapter;

import android.content.Context;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

import no.syrorix.android.architectureutils.adapter.RecyclerViewAdapterBase;
import no.syrorix.android.architectureutils.adapter.ViewWrapper;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.model.TicketTypeDuration;
import no.syrorix.mobillett.utility.gif.VoiceOver;
import no.syrorix.mobillett.view.DurationItemView;
import no.syrorix.mobillett.view.DurationItemView_;

public class DurationAdapter extends RecyclerViewAdapterBase<DurationAdapter.TicketTypeDurationSelection, DurationItemView>
{

    Context context;

    /**
     * Position in the sorted list; starts at the first item and goes back to it on clear.
     */
    private int selectedIndex = 0;

    @Override
    protected DurationItemView onCreateItemView(ViewGroup parent, int viewType) {
        return DurationItemView_.build(context);
    }

    @Override
    public void onBindViewHolder(ViewWrapper<TicketTypeDurationSelection, DurationItemView> holder, int position) {
        // The flag is set before the base bind so the view shows it; every bind recomputes it, so
        // only the row at selectedIndex stays marked.
        getItems().get(holder.getAdapterPosition()).isSelected = position == selectedIndex;
        super.onBindViewHolder(holder, position);
    }

    @Override
    public void clear() {
        super.clear();
        selectedIndex = 0;
    }

    @Override
    public List<TicketTypeDurationSelection> getItems() {
        List<TicketTypeDurationSelection> items = super.getItems();
        // Sorting on every call means any position in this adapter, selectedIndex included, refers
        // to duration order.
        Collections.sort(items);
        return items;
    }

    @Override
    public void add(TicketTypeDurationSelection item) {
        // equals compares durations only, so a second wrapper around an equal duration is dropped
        // whatever its isSelected.
        if (! getItems().contains(item)) {
            super.add(item);
        }
    }

    public void setSelectedIndex(int selectedIndex)
    {
        int oldIndex = this.selectedIndex;
        this.selectedIndex = selectedIndex;
        try {
            // Example: moving from 0 to 2 redraws rows 0 and 2 only; if either notify call throws,
            // the whole list is refreshed instead.
            notifyItemChanged(oldIndex);
            notifyItemChanged(selectedIndex);
        } catch (Exception e) {
            notifyDataSetChanged();
        }
        // No announcement for an empty list; otherwise it speaks the item's accessibility text, a
        // comma and the selected string.
        if (getItems().size() > 0) {
            VoiceOver.speak(context, getItems().get(selectedIndex).getAccessibilityString(context) + ", " + context.getString(R.string.selected));
        }
    }

    public static class TicketTypeDurationSelection implements Comparable<TicketTypeDurationSelection>
    {

        public boolean isSelected;
        public TicketTypeDuration duration;

        public TicketTypeDurationSelection(TicketTypeDuration duration) {
            this.duration = duration;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof TicketTypeDurationSelection && duration.equals(((TicketTypeDurationSelection) obj).duration);
        }

        @Override
        public int compareTo(TicketTypeDurationSelection another) {
            return duration.compareTo(another.duration);
        }

        public String getAccessibilityString(Context context) {
            // Joins the duration label string, a colon, the quantity, a space and the unit label
            // from the duration.
            return context.getString(R.string.duration) + ": " + duration.getDurationQuantity() + " " + duration.getDurationLabel(context);
        }

    }

}
