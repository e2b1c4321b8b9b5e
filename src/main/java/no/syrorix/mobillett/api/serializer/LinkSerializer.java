/*
 * A Gson serializer for Link whose serialize method returns null for every Link, so no JSON tree
 * is built from the link's fields.
 */
package no.syrorix.mobillett.api.serializer;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import no.syrorix.android.restserviceutils.resource.Link;

public class LinkSerializer implements JsonSerializer<Link> {
    @Override
    public JsonElement serialize(Link src, Type typeOfSrc, JsonSerializationContext context) {
        return null;
    }
}
