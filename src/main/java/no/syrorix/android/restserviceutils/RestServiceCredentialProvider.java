/*
 * Supplies a username and password, and either lookup may fail with RestServiceException.
 */
package no.syrorix.android.restserviceutils;

import no.syrorix.android.restserviceutils.exceptions.RestServiceException;

public interface RestServiceCredentialProvider {
    String getUsername() throws RestServiceException;
    String getPassword() throws RestServiceException;
}
