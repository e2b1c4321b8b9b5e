package no.syrorix.android.restserviceutils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

import no.syrorix.android.restserviceutils.resource.Link;
import no.syrorix.mobillett.api.serializer.LinkSerializer;
import no.syrorix.mobillett.api.serializer.TimeStampSerializerDeserializer;

/**
 * The one Gson used for the REST service and for what is stored as JSON: dates in the service's
 * time stamp format, and links left out when resources are written.
 */
public class GsonSingleton {

    private static Gson instance;

    /**
     * Synchronized so that threads racing on the first call still get one shared Gson. It is built
     * once and kept for the process.
     */
    public static synchronized Gson getInstance() {
        if (instance == null) {
            instance = new GsonBuilder()
                    .registerTypeAdapter(Date.class, new TimeStampSerializerDeserializer())
                    .registerTypeAdapter(Link.class, new LinkSerializer())
                    .create();
        }
        return instance;
    }
}
