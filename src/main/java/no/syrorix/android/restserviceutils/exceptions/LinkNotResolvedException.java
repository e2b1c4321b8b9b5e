package no.syrorix.android.restserviceutils.exceptions;

/**
 * A link's resource was asked for before any http call on the link returned it.
 */
public class LinkNotResolvedException extends Exception {

    /**
     * Link.getResource puts the link's href in the message.
     */
    public LinkNotResolvedException(final String message) {
        super(message);
    }
}
