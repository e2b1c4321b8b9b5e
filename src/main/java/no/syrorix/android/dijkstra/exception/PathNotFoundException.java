package no.syrorix.android.dijkstra.exception;

/**
 * No path leads from the origin to the destination.
 */
public class PathNotFoundException extends Exception {

    /**
     * Carries no message or cause; the type alone tells the caller that the destination cannot be
     * reached.
     */
    public PathNotFoundException() {
        super();
    }
}
