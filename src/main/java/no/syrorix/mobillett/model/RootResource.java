/*
 * Entry resource from which the app reaches the other endpoints. Besides the server time, a
 * force-update descriptor and a privacy policy version number, it exposes named links. Each link
 * getter declares NoSuchLinkException, so callers must handle a link that is not present.
 */
package no.syrorix.mobillett.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import no.syrorix.android.restserviceutils.exceptions.NoSuchLinkException;
import no.syrorix.android.restserviceutils.resource.Link;
import no.syrorix.android.restserviceutils.resource.Resource;
import no.syrorix.android.restserviceutils.resource.ResourceCollection;

public class RootResource extends Resource {

    /**
     * Server's time.
     */
    @SerializedName("serverTime")
    private Date serverTime;

    @SerializedName("forceUpdate")
    private ForceUpdate forceUpdate;

    @SerializedName("privacyPolicyVersion")
    private int privacyPolicyVersion;

    public Date getServerTime() {
        return serverTime;
    }

    public ForceUpdate getForceUpdate() {
        return forceUpdate;
    }

    public int getPrivacyPolicyVersion() {
        return privacyPolicyVersion;
    }

    /**
     * Typed links bind a response class up front, unlike the untyped terms, privacyPolicy and
     * pushToken links.
     */
    public Link<User> getUserLink() throws NoSuchLinkException {
        return getLink(User.class, "user");
    }

    /**
     * Passes the concrete ResourceCollection_InfopageSection.class because erasure leaves no class
     * literal for ResourceCollection<InfopageSection>. The menus, countryCodes and contactLinks
     * getters rely on the same trick.
     */
    public Link<ResourceCollection<InfopageSection>> getInfopagesLink() throws NoSuchLinkException {
        return getLink(ResourceCollection_InfopageSection.class, "infopages");
    }

    public Link getTermsLink() throws NoSuchLinkException {
        return getLink("terms");
    }

    public Link getPrivacyPolicyLink() throws NoSuchLinkException {
        return getLink("privacyPolicy");
    }

    public Link<Date> getTimeLink() throws NoSuchLinkException {
        return getLink(Date.class, "time");
    }

    public Link<ResourceCollection<MenuPoint>> getMenusLink() throws NoSuchLinkException {
        return getLink(ResourceCollection_Menu.class, "menus");
    }

    public Link<ResourceCollection<CountryCode>> getCountryCodeLink() throws NoSuchLinkException {
        return getLink(ResourceCollection_CountryCode.class, "countryCodes");
    }

    public Link<ResourceCollection<ContactLink>> getContactLink() throws NoSuchLinkException {
        return getLink(ResourceCollection_ContactLink.class, "contactLinks");
    }

    /**
     * First step of the pin-code flow; its response supplies the verification link.
     */
    public Link<PinCodeChallengeResponse> getPinCodeChallengeLink() throws NoSuchLinkException {
        return getLink(PinCodeChallengeResponse.class, "pinCodeChallenge");
    }

    public Link getPushTokenLink() throws NoSuchLinkException {
        return getLink("pushToken");
    }
}
