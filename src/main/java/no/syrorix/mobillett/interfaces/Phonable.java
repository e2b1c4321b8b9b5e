/*
 * Exposes a name, a phone number and a full phone number from implementing types.
 */
package no.syrorix.mobillett.interfaces;

public interface Phonable {
    String getName();
    String getPhoneNumber();
    String getFullPhoneNumber();
}
