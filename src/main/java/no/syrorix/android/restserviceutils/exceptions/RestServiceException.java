package no.syrorix.android.restserviceutils.exceptions;

/**
 * A failed call to a REST service: an HTTP error status, an I/O failure or an unreadable answer.
 */
public class RestServiceException extends Exception {

    public RestServiceException(final String message, final Throwable cause) {
        super(message, cause);
    }

    /**
     * Wraps the exception of a call; one that is already a RestServiceException is returned as it is.
     */
    public static RestServiceException getInstance(final Exception e) {
        // Returning it unchanged keeps its message and cause, rather than nesting one wrapper in
        // another.
        if (e instanceof RestServiceException) {
            return (RestServiceException) e;
        }
        // The message may be null when the wrapped exception has none.
        return new RestServiceException(e.getMessage(), e);
    }
}
