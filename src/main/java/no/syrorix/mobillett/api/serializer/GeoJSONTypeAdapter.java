/*
 * Reads a GeoJSON FeatureCollection object token by token into a FeatureCollectionWithBoundingBox.
 * The nested bbox and feature values are handed to a private Gson instance that holds the two
 * deserializers from this package.
 */
package no.syrorix.mobillett.api.serializer;

import com.cocoahero.android.geojson.Feature;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import no.syrorix.mobillett.geo.LLBounds;
import no.syrorix.mobillett.model.FeatureCollectionWithBoundingBox;

public class GeoJSONTypeAdapter extends TypeAdapter<FeatureCollectionWithBoundingBox> {

    /**
     * fromJson on this instance reads exactly one value from the shared reader and leaves it
     * positioned after that value, so the loop below can go on with the next member name.
     */
    Gson gson = new GsonBuilder()
            .registerTypeAdapter(Feature.class, new FeatureDeserializer())
            .registerTypeAdapter(LLBounds.class, new BoundsDeserializer())
            .create();

    @Override
    public void write(JsonWriter out, FeatureCollectionWithBoundingBox value) throws IOException {

    }

    @Override
    public FeatureCollectionWithBoundingBox read(JsonReader in) throws IOException {
        FeatureCollectionWithBoundingBox featureCollection = new FeatureCollectionWithBoundingBox();

        in.beginObject();
        while (in.hasNext()) {
            // Each case consumes its member's value, so after one step the next token is either a
            // NAME or the end of the object, which ends the loop.
            switch (in.peek()) {
                case NAME: // type, bbox or features

                    switch (in.nextName()) {
                        case "type":
                            // The comparison ignores case, so "featurecollection" passes. If the
                            // type member is missing altogether, the object is accepted.
                            if (!"FeatureCollection".equalsIgnoreCase(in.nextString()))
                                throw new IOException("GeoJSON type must be FeatureCollection");
                            break;
                        case "bbox":
                            featureCollection.setBounds(gson.fromJson(in, LLBounds.class));
                            break;
                        case "features":
                            in.beginArray();
                            while (in.hasNext()) {
                                // A feature that org.json rejects comes back as null and is
                                // dropped, while the rest of the array is still read.
                                Feature feature = gson.fromJson(in, Feature.class);
                                if (feature != null) {
                                    featureCollection.addFeature(feature);
                                }
                            }
                            in.endArray();
                            break;
                        default:
                            in.skipValue(); //skips other properties
                    }

                    break;
            }
        }
        // This only succeeds because every member value has already been consumed above.
        in.endObject();

        return featureCollection;
    }
}
