package no.syrorix.android.architectureutils.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * ViewHolder that wraps one item view of a {@link RecyclerViewAdapterBase}.
 */
public class ViewWrapper<T, V extends View> extends RecyclerView.ViewHolder {

    /**
     * Kept as V so the adapter can call bind without casting itemView.
     */
    private final V view;

    public ViewWrapper(V view) {
        super(view);
        this.view = view;
    }

    public V getView() {
        return view;
    }

    /**
     * Implemented by item views, which show the data they are given.
     */
    public interface Binder<T> {
        void bind(T data);
    }
}
