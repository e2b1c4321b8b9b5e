package no.syrorix.android.architectureutils.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Base adapter for lists whose rows are views that bind their own item. It keeps every item in
 * originalItems and shows the ones in filteredItems; both hold all items until
 * {@link #filter(String)} is called.
 */
public abstract class RecyclerViewAdapterBase<T, V extends View & ViewWrapper.Binder<T>> extends RecyclerView.Adapter<ViewWrapper<T, V>> {

    protected List<T> originalItems = new ArrayList<>();

    /**
     * filter replaces this list, so a list taken from getItems before a filter goes stale.
     */
    protected List<T> filteredItems = new ArrayList<>();

    private OnItemClickListener<T, V> onItemClickListener;

    @Override
    public ViewWrapper<T, V> onCreateViewHolder(ViewGroup parent, int viewType) {
        V view = onCreateItemView(parent, viewType);
        // Rows of a vertical list span its width; the list would give a row without its own
        // params WRAP_CONTENT, while the items of a horizontal list keep their own width.
        if (view.getLayoutParams() == null && ((RecyclerView) parent).getLayoutManager().canScrollVertically()) {
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return new ViewWrapper<>(view);
    }

    protected abstract V onCreateItemView(ViewGroup parent, int viewType);

    @Override
    public void onBindViewHolder(final ViewWrapper<T, V> holder, int position) {
        final V view = holder.getView();
        // Positions index the shown items, not originalItems.
        final T item = filteredItems.get(position);

        view.bind(item);

        // The position is read when the click happens, so it stays correct after the list moves.
        view.setOnClickListener(v -> onItemClick(holder.getAdapterPosition(), view, item));
    }

    @Override
    public int getItemCount() {
        return filteredItems.size();
    }

    /**
     * The shown items.
     */
    public List<T> getItems() {
        return filteredItems;
    }

    /**
     * Appended to both lists even while a filter is active, so the new item shows whether or not
     * it matches.
     */
    public void add(T item) {
        originalItems.add(item);
        filteredItems.add(item);
        // Redraws every row, without item animations.
        notifyDataSetChanged();
    }

    public void addAll(Collection<? extends T> items) {
        originalItems.addAll(items);
        filteredItems.addAll(items);
        notifyDataSetChanged();
    }

    public void clear() {
        originalItems.clear();
        filteredItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Shows only the items that {@link #getFilteredItems(String)} gives for the filter string.
     * Callers refresh the list themselves.
     */
    public void filter(String filterString) {
        filteredItems = getFilteredItems(filterString);
    }

    /**
     * Returns a new list; by default all items (the adapters that filter override it).
     */
    protected List<T> getFilteredItems(String filterString) {
        // A copy, because add and addAll also append to filteredItems; a shared list would receive
        // each item twice.
        return new ArrayList<>(originalItems);
    }

    public void setOnItemClickListener(OnItemClickListener<T, V> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Hands the click to the listener, if one is set.
     */
    public void onItemClick(int position, V view, T item) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(position, view, item);
        }
    }

    public interface OnItemClickListener<T, V> {
        void onItemClick(int position, V view, T item);
    }
}
