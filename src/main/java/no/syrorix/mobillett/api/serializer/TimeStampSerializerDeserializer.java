/*
 * Converts between Date and a timestamp string in the pattern below, in both directions, for Gson.
 * Both directions use one shared formatter.
 */
package no.syrorix.mobillett.api.serializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeStampSerializerDeserializer implements JsonSerializer<Date>, JsonDeserializer<Date> {

    /**
     * SimpleDateFormat is not thread-safe, so this shared static instance is used by both
     * directions only while holding its lock.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        try {
            synchronized (DATE_FORMAT) {
                // DateFormat.parse reads from the start of the string and may stop before its end,
                // so trailing text can be ignored. A JSON element that is not a primitive throws
                // from getAsString instead.
                return DATE_FORMAT.parse(json.getAsString());
            }
        } catch (ParseException e) {
            // Text that does not match the pattern gives a null Date rather than a
            // JsonParseException.
            return null;
        }
    }

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        synchronized (DATE_FORMAT) {
            // The formatter has no explicit time zone, so output uses the default zone that was in
            // effect when the class was loaded.
            return new JsonPrimitive(DATE_FORMAT.format(src));
        }
    }
}
