/*
 * Response to the pin-code challenge. It carries a public sender number and a "verification" link
 * whose response is typed as PinCodeVerificationResponse, so the challenge step leads on to
 * verification.
 */
package no.syrorix.mobillett.model;

import com.google.gson.annotations.SerializedName;

import no.syrorix.android.restserviceutils.exceptions.NoSuchLinkException;
import no.syrorix.android.restserviceutils.resource.Link;
import no.syrorix.android.restserviceutils.resource.Resource;

public class PinCodeChallengeResponse extends Resource {
    @SerializedName("smsSenderNumber")
    public String smsSenderNumber;

    public Link<PinCodeVerificationResponse> getVerificationLink() throws NoSuchLinkException {
        return getLink(PinCodeVerificationResponse.class, "verification");
    }
}
