/*
 * Converts a Gson JSON tree into a GeoJSON Feature by printing it back to text and parsing that
 * text with org.json.
 */
package no.syrorix.mobillett.api.serializer;

import com.cocoahero.android.geojson.Feature;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class FeatureDeserializer implements JsonDeserializer<Feature> {

    @Override
    public Feature deserialize(JsonElement jsonElement, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        try {
            return new Feature(new JSONObject(jsonElement.toString()));
        } catch (JSONException e) {
            return null;
        }
    }
}
