/*
 * Checked exception whose only constructor passes the caller's message straight to Exception.
 */
package no.syrorix.mobillett.exception;

public class TimeDeviationException extends Exception
{
    public TimeDeviationException(String message)
    {
        super(message);
    }
}
