package no.syrorix.android.restserviceutils.task;

import android.content.Context;

/**
 * The steps of a job run by a BackgroundLoader. onLoadExecute runs off the main thread, every
 * other step on it.
 */
public interface BackgroundTask<T> {

    /**
     * Called on the thread that starts the loader, before the work begins.
     */
    void onLoadStart();

    /**
     * Does the work off the main thread; what it throws goes to onLoadError.
     */
    T onLoadExecute() throws Exception;

    /**
     * Called on the main thread with the value onLoadExecute returned, which may be null.
     */
    void onLoadSuccess(T data);

    /**
     * Called on the main thread with what onLoadExecute threw; onLoadSuccess is then not called.
     */
    void onLoadError(Context context, Exception e);

    /**
     * Called last, after onLoadSuccess or onLoadError.
     */
    void onLoadEnd(Context context);
}
