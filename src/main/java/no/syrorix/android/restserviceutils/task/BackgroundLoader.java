package no.syrorix.android.restserviceutils.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs a BackgroundTask: onLoadStart at once on the calling thread, onLoadExecute on a background
 * thread, then onLoadSuccess or onLoadError and at last onLoadEnd on the main thread.
 */
public class BackgroundLoader<T> {

    /**
     * Shared by all loaders. A cached pool makes a new thread when none is idle, so loads started
     * together run in parallel.
     */
    private static final Executor EXECUTOR = Executors.newCachedThreadPool();

    private final Context context;

    private final BackgroundTask<T> task;

    /**
     * Results go to the main looper whatever thread starts the loader.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * @param context given to onLoadError and onLoadEnd
     */
    public BackgroundLoader(final Context context, final BackgroundTask<T> task) {
        this.context = context;
        this.task = task;
    }

    public void start() {
        task.onLoadStart();
        EXECUTOR.execute(() -> {
            try {
                final T data = task.onLoadExecute();
                // The result is passed on as it is; a null result still goes to onLoadSuccess.
                mainHandler.post(() -> {
                    task.onLoadSuccess(data);
                    task.onLoadEnd(context);
                });
            } catch (final Exception e) {
                mainHandler.post(() -> {
                    task.onLoadError(context, e);
                    task.onLoadEnd(context);
                });
            }
        });
    }
}
