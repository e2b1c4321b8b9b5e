/*
 * Checked exception with an empty body, so it carries no message of its own.
 */
package no.syrorix.mobillett.exception;

public class MenuPointNotFoundException extends Exception { }
