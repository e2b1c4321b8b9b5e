/*
 * Checked exception with a fixed message saying the user is not logged in.
 */
package no.syrorix.mobillett.exception;

public class NotLoggedInException extends Exception
{
    public NotLoggedInException()
    {
        super("User is not logged in");
    }
}
