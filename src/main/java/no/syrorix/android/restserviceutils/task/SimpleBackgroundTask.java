package no.syrorix.android.restserviceutils.task;

import android.content.Context;
import android.widget.Toast;

/**
 * A BackgroundTask whose steps do nothing, so that only the work and the steps needed are
 * written. A failed load shows the error's message to the user.
 */
public abstract class SimpleBackgroundTask<T> implements BackgroundTask<T> {

    @Override
    public void onLoadStart() {
    }

    /**
     * Left abstract: the work is the one step every task must supply.
     */
    @Override
    public abstract T onLoadExecute() throws Exception;

    @Override
    public void onLoadSuccess(final T data) {
    }

    @Override
    public void onLoadError(final Context context, final Exception e) {
        // Uses the loader's context, so that context must be able to show a toast.
        Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onLoadEnd(final Context context) {
    }
}
