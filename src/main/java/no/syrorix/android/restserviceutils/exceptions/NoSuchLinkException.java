package no.syrorix.android.restserviceutils.exceptions;

/**
 * A resource has no link with the asked relation.
 */
public class NoSuchLinkException extends Exception {

    /**
     * Resource.getLink puts the missing relation in the message.
     */
    public NoSuchLinkException(final String message) {
        super(message);
    }
}
