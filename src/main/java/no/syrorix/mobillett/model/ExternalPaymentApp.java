/*
 * Payment app resource with an id, a bundle id and a link to where the app can be downloaded.
 */
package no.syrorix.mobillett.model;

import android.content.Intent;
import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import no.syrorix.android.restserviceutils.exceptions.NoSuchLinkException;
import no.syrorix.android.restserviceutils.resource.Link;
import no.syrorix.android.restserviceutils.resource.Resource;

public class ExternalPaymentApp extends Resource {

    @SerializedName("id")
    protected String id;

    @SerializedName("appBundleId")
    protected String appBundleId;

    public Link getPaymentAppDownloadLink() throws NoSuchLinkException {
        return getLink("externalPaymentAppDownloadURL");
    }

    /**
     * Builds an ACTION_VIEW intent on the download link's URL; if the resource lacks that link,
     * NoSuchLinkException propagates instead.
     */
    public Intent getPaymentAppInstallIntent() throws NoSuchLinkException {
        Link link = getPaymentAppDownloadLink();
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link.getUrl()));
    }
}
