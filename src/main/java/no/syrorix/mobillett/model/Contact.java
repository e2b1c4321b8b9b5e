/*
 * Resolves a display name and profile picture for a phone number. findContact first sets
 * fallbacks, which are the Phonable's own name or its formatted mobile number plus a default
 * drawable. It then queries the device contacts by the full phone number and, on a match, takes
 * the contact's name and photo. The values end up in a Contact that only offers getters.
 */
package no.syrorix.mobillett.model;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.io.InputStream;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.interfaces.Phonable;
import no.syrorix.mobillett.utility.FormatTools;
import no.syrorix.mobillett.utility.ImageUtils;

public class Contact {
    private String name;
    private Bitmap profileImage;

    public Contact(String name, Bitmap image) {
        this.name = name;
        profileImage = image;
    }

    public String getName() {
        return name;
    }

    public Bitmap getProfileImage() {
        return profileImage;
    }

    /**
     * Never returns null: any exception during lookup, such as a failed query, is swallowed and
     * the fallbacks set before the query are kept.
     */
    public static Contact findContact(final Context context, Phonable phonable) {
        String name;
        Bitmap profileImage = ImageUtils.getBitmapFromDrawable(ContextCompat.getDrawable(context, R.drawable.default_profile_image));

        if (!TextUtils.isEmpty(phonable.getName())) {
            name = phonable.getName();
        } else {
            name = FormatTools.formattedMobileNumber(phonable.getPhoneNumber());
        }

        Cursor phones = null;

        try {
            Uri lookupUri = Uri.withAppendedPath(
                    PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(phonable.getFullPhoneNumber()));

            phones = context.getContentResolver().query(
                    lookupUri, new String[]{PhoneLookup._ID, PhoneLookup.DISPLAY_NAME, PhoneLookup.PHOTO_URI},
                    null, null, null);

            // Only the first matching row is used when several contacts share the number.
            if (phones != null && phones.moveToFirst()) {
                String contactLookupId = phones.getString(phones.getColumnIndexOrThrow(PhoneLookup._ID));

                // A name supplied by the Phonable always wins over the address book's display
                // name.
                if (!TextUtils.isEmpty(phonable.getName())) {
                    name = phonable.getName();
                } else {
                    name = phones.getString(phones.getColumnIndex(PhoneLookup.DISPLAY_NAME));
                }

                // The PhoneLookup row id is turned into a Contacts URI so the photo can be opened;
                // a contact without a photo gives a null stream and keeps the default image.
                Uri contactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI,
                        Long.valueOf(contactLookupId));
                InputStream input = Contacts.openContactPhotoInputStream(context.getContentResolver(), contactUri);

                if (input != null) {
                    profileImage = BitmapFactory.decodeStream(input);
                    input.close();
                }
            }
        } catch (Exception e) {
            // ignored
        } finally {
            // Runs on every path, including after a caught exception, so the cursor is always
            // released.
            if (phones != null) {
                phones.close();
            }
        }

        return new Contact(name, profileImage);
    }

}
