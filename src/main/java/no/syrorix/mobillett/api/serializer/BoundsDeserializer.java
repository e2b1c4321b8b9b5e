/*
 * Turns a JSON array of numbers into an LLBounds by picking two points from fixed positions in the
 * array and feeding both to the LLBounds builder.
 */
package no.syrorix.mobillett.api.serializer;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import no.syrorix.mobillett.geo.LL;
import no.syrorix.mobillett.geo.LLBounds;

public class BoundsDeserializer implements JsonDeserializer<LLBounds> {

    @Override
    public LLBounds deserialize(JsonElement jsonElement, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonArray jsonArray = jsonElement.getAsJsonArray();
        // Elements are passed to LL in swapped pairs, element 1 before 0 and element 4 before 3,
        // so [a,b,c,d,e,f] yields LL(b,a) and LL(e,d). Elements 2 and 5 are never read, and an
        // array shorter than five elements throws.
        return new LLBounds.Builder()
                .include(new LL(jsonArray.get(1).getAsDouble(), jsonArray.get(0).getAsDouble()))
                .include(new LL(jsonArray.get(4).getAsDouble(), jsonArray.get(3).getAsDouble()))
                .build();
    }
}
