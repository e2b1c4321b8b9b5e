/*
 * Checked exception with a fixed message saying the credit card was not found.
 */
package no.syrorix.mobillett.exception;

public class CreditCardNotFoundException extends Exception
{
    public CreditCardNotFoundException()
    {
        super("Credit card not found");
    }
}
