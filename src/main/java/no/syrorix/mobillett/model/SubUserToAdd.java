package no.syrorix.mobillett.model;

import java.io.Serializable;

/**
 * A sub user picked on screen and waiting to be confirmed; the phone number is kept as entered,
 * with its country code.
 */
public class SubUserToAdd implements Serializable {

    /**
     * Both values are fixed at construction and never checked, so either may be null or empty.
     */
    private final String phoneNumber;
    private final String name;

    public SubUserToAdd(String phoneNumber, String name) {
        this.phoneNumber = phoneNumber;
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getName() {
        return name;
    }
}
