/*
 * Server resource for one contact option, with its kind, a data string, a display name, a sort
 * order and an icon link; getIntent turns the data into an Android intent suited to its kind.
 */
package no.syrorix.mobillett.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import no.syrorix.android.restserviceutils.exceptions.NoSuchLinkException;
import no.syrorix.android.restserviceutils.resource.Link;
import no.syrorix.android.restserviceutils.resource.Resource;
import no.syrorix.mobillett.R;

public class ContactLink extends Resource {

    enum Type {
        @SerializedName ("FACEBOOK")
        FACEBOOK,
        @SerializedName ("URL")
        URL,
        @SerializedName("EMAIL")
        EMAIL,
        @SerializedName("PHONE")
        PHONE
    }

    @SerializedName("data")
    private String data;

    @SerializedName("type")
    private Type type;

    @SerializedName("name")
    private String name;

    @SerializedName("sortOrder")
    private int sortOrder;

    @Override
    public int getSortOrder() {
        return sortOrder;
    }

    public Link getIconLink() throws NoSuchLinkException {
        return getLink("icon");
    }

    public String getName() {
        return name;
    }

    /**
     * FACEBOOK and URL open data directly as a URI. PHONE prefixes tel:, so data 22334455 becomes
     * tel:22334455 for a viewer such as the dialer. EMAIL targets a bare mailto: URI with data as
     * the recipient extra, wrapped in a chooser titled from resources.
     */
    public Intent getIntent(Context context) {
        Intent intent = null;

        switch (type) {
            case FACEBOOK:
            case URL:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
                break;
            case PHONE:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + data));
                break;
            case EMAIL:
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{data});
                intent = Intent.createChooser(emailIntent, context.getString(R.string.send_email));
        }

        return intent;
    }

}
