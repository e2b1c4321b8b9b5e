/*
 * Checked exception with an empty body, offering only the implicit no-argument constructor.
 */
package no.syrorix.mobillett.exception;

public class PaymentChannelNotFoundException extends Exception
{
}
