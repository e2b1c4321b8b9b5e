/*
 * Stand-in for the operator's backend, for running and testing the app on this machine.
 * This file: the operator's data (menus, ticket categories and types, zone models, payment
 * channels, info pages, contact links, stops), read from operator.json, and the rules that work on
 * it: zones between two places, prices, zone GeoJSON.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The data of the one made-up operator. Everything is read from the JSON file as it is; the
 * methods look things up by id and answer null when there is no such thing.
 */
final class Operator {

    /**
     * On the test classpath (stubs/backend is a test resource folder) or, when run from the
     * project folder, as a file.
     */
    private static final String RESOURCE = "/operator.json";
    private static final Path FILE = Path.of("stubs", "backend", "operator.json");

    final JsonObject data;
    final JsonObject info;
    final ZoneId timeZone;

    private Operator(JsonObject data) {
        this.data = data;
        this.info = data.getAsJsonObject("operator");
        this.timeZone = ZoneId.of(info.get("timeZone").getAsString());
    }

    static Operator load() throws IOException {
        InputStream in = Operator.class.getResourceAsStream(RESOURCE);
        if (in == null) {
            in = Files.newInputStream(FILE);
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Operator(JsonParser.parseReader(reader).getAsJsonObject());
        }
    }

    String name() {
        return info.get("name").getAsString();
    }

    int termsVersion() {
        return info.get("termsVersion").getAsInt();
    }

    int privacyPolicyVersion() {
        return info.get("privacyPolicyVersion").getAsInt();
    }

    JsonArray menus() {
        return data.getAsJsonArray("menus");
    }

    JsonObject category(String id) {
        return byId(data.getAsJsonArray("categories"), id);
    }

    JsonObject ticketType(String id) {
        return byId(data.getAsJsonArray("ticketTypes"), id);
    }

    /**
     * The types of a category, in their sort order.
     */
    List<JsonObject> ticketTypes(String categoryId) {
        List<JsonObject> types = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("ticketTypes")) {
            if (categoryId.equals(str(e.getAsJsonObject(), "category"))) {
                types.add(e.getAsJsonObject());
            }
        }
        types.sort(Comparator.comparingInt(t -> t.get("sortOrder").getAsInt()));
        return types;
    }

    JsonObject duration(String id) {
        JsonObject duration = data.getAsJsonObject("durations").getAsJsonObject(id);
        return duration == null ? null : duration.deepCopy();
    }

    int durationSeconds(JsonObject ticketType) {
        return duration(str(ticketType, "duration")).get("duration").getAsInt();
    }

    JsonObject zoneModel(String id) {
        return byId(data.getAsJsonArray("zoneModels"), id);
    }

    JsonObject paymentChannels() {
        return data.getAsJsonObject("paymentChannels");
    }

    JsonObject channel(String id) {
        return id == null ? null : byId(paymentChannels().getAsJsonArray("items"), id);
    }

    /**
     * Whether a payment channel may pay for tickets of the category and, if the type names its own
     * channels, of the type.
     */
    boolean allows(JsonObject category, JsonObject ticketType, String channelId) {
        if (!contains(category.getAsJsonArray("allowedPaymentChannels"), channelId)) {
            return false;
        }
        JsonArray own = ticketType == null ? null : ticketType.getAsJsonArray("paymentChannels");
        return own == null || contains(own, channelId);
    }

    /**
     * The price of one ticket of the type for the number of zones, before its discount: the
     * type's price list is by number of zones, and its last price holds for more zones.
     */
    double price(JsonObject ticketType, int zones) {
        JsonArray prices = ticketType.getAsJsonArray("prices");
        int index = Math.max(0, Math.min(zones, prices.size()) - 1);
        return prices.get(index).getAsDouble();
    }

    double discount(JsonObject ticketType) {
        return ticketType.has("discount") ? ticketType.get("discount").getAsDouble() : 0;
    }

    /**
     * Start and end of the type's sales window around the given time, or null for a type sold at
     * any time. A window ending before it starts goes past midnight.
     */
    ZonedDateTime[] availability(JsonObject ticketType, Instant now) {
        if (!ticketType.has("availableFrom") || !ticketType.has("availableTo")) {
            return null;
        }
        LocalTime from = LocalTime.parse(str(ticketType, "availableFrom"));
        LocalTime to = LocalTime.parse(str(ticketType, "availableTo"));
        ZonedDateTime local = now.atZone(timeZone);
        LocalDate day = local.toLocalDate();
        if (to.isBefore(from) && local.toLocalTime().isBefore(to)) {
            day = day.minusDays(1);
        }
        ZonedDateTime start = ZonedDateTime.of(day, from, timeZone);
        ZonedDateTime end = ZonedDateTime.of(to.isBefore(from) ? day.plusDays(1) : day, to, timeZone);
        return new ZonedDateTime[]{start, end};
    }

    boolean isAvailable(JsonObject ticketType, Instant now) {
        ZonedDateTime[] window = availability(ticketType, now);
        return window == null || (now.isAfter(window[0].toInstant()) && now.isBefore(window[1].toInstant()));
    }

    /**
     * Whether the places of a zone model are its stops (stop to stop) rather than its zones.
     */
    static boolean hasStops(JsonObject zoneModel) {
        return "STOP_TO_STOP_MODEL".equals(str(zoneModel, "type"));
    }

    /**
     * A zone or a stop of the model, as the model's places are.
     */
    JsonObject place(JsonObject zoneModel, String id) {
        JsonArray places = zoneModel.getAsJsonArray(hasStops(zoneModel) ? "stops" : "zones");
        return places == null || id == null ? null : byId(places, id);
    }

    String zoneName(JsonObject zoneModel, String zoneId) {
        JsonArray zones = zoneModel.getAsJsonArray("zones");
        JsonObject zone = zones == null ? null : byId(zones, zoneId);
        return zone == null ? null : str(zone, "name");
    }

    /**
     * The number of zones a ticket from one place to another covers, from the model's zone-count
     * matrix (read both ways). A model without zones counts 1; missing places count as the model's
     * default selection. Returns -1 for unknown places or places the matrix does not connect.
     */
    int numberOfZones(JsonObject zoneModel, String fromId, String toId) {
        String type = str(zoneModel, "type");
        if ("NONE".equals(type) || "SINGLE_MODEL".equals(type)) {
            return 1;
        }
        if (fromId == null || toId == null) {
            JsonObject selection = zoneModel.getAsJsonObject("defaultSelection");
            if (selection == null) {
                return 1;
            }
            fromId = str(selection, "fromId");
            toId = str(selection, "toId");
        }
        if (place(zoneModel, fromId) == null || place(zoneModel, toId) == null) {
            return -1;
        }
        JsonArray matrix = zoneModel.getAsJsonArray("numberOfZonesMatrix");
        if (matrix != null) {
            for (JsonElement e : matrix) {
                JsonObject entry = e.getAsJsonObject();
                String from = str(entry, "from");
                String to = str(entry, "to");
                if ((from.equals(fromId) && to.equals(toId)) || (from.equals(toId) && to.equals(fromId))) {
                    return entry.get("distance").getAsInt();
                }
            }
        }
        return fromId.equals(toId) ? 1 : -1;
    }

    /**
     * The name of a trip between two places of the model, as shown on a ticket.
     */
    String tripName(JsonObject zoneModel, String fromId, String toId) {
        JsonObject from = place(zoneModel, fromId);
        JsonObject to = place(zoneModel, toId);
        if (from == null || to == null) {
            return null;
        }
        if (fromId.equals(toId)) {
            return str(from, "name");
        }
        return str(from, "name") + " \u2013 " + str(to, "name");
    }

    /**
     * The zone model's places as a GeoJSON FeatureCollection: a Polygon for each zone that has
     * one (feature id = zone id) and a Point for each stop (feature id = stop id), with the names
     * and ids in the properties as model/Zone reads them. The bbox has six values
     * [west, south, 0, east, north, 0], the form the app's BoundsDeserializer reads.
     */
    JsonObject geoJson(JsonObject zoneModel) {
        JsonArray features = new JsonArray();
        double[] box = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        JsonArray zones = zoneModel.getAsJsonArray("zones");
        if (zones != null) {
            for (JsonElement e : zones) {
                JsonObject zone = e.getAsJsonObject();
                if (!zone.has("polygon")) {
                    continue;
                }
                JsonObject properties = new JsonObject();
                properties.addProperty("name", str(zone, "name"));
                properties.addProperty("zoneType", "ZONE");
                properties.addProperty("zoneId", str(zone, "id"));
                properties.addProperty("zoneName", str(zone, "name"));
                JsonArray rings = new JsonArray();
                rings.add(zone.getAsJsonArray("polygon").deepCopy());
                for (JsonElement point : zone.getAsJsonArray("polygon")) {
                    extend(box, point.getAsJsonArray());
                }
                features.add(feature(str(zone, "id"), "Polygon", rings, properties));
            }
        }
        JsonArray stops = zoneModel.getAsJsonArray("stops");
        if (stops != null) {
            for (JsonElement e : stops) {
                JsonObject stop = e.getAsJsonObject();
                JsonObject properties = new JsonObject();
                properties.addProperty("name", str(stop, "name"));
                properties.addProperty("zoneType", "STOP");
                properties.addProperty("stopId", str(stop, "id"));
                properties.addProperty("stopName", str(stop, "name"));
                properties.addProperty("zoneId", str(stop, "zoneId"));
                properties.addProperty("zoneName", zoneName(zoneModel, str(stop, "zoneId")));
                extend(box, stop.getAsJsonArray("position"));
                features.add(feature(str(stop, "id"), "Point", stop.getAsJsonArray("position").deepCopy(), properties));
            }
        }
        JsonObject collection = new JsonObject();
        collection.addProperty("type", "FeatureCollection");
        if (features.size() > 0) {
            JsonArray bbox = new JsonArray();
            bbox.add(box[0]);
            bbox.add(box[1]);
            bbox.add(0);
            bbox.add(box[2]);
            bbox.add(box[3]);
            bbox.add(0);
            collection.add("bbox", bbox);
        }
        collection.add("features", features);
        return collection;
    }

    private static JsonObject feature(String id, String type, JsonArray coordinates, JsonObject properties) {
        JsonObject geometry = new JsonObject();
        geometry.addProperty("type", type);
        geometry.add("coordinates", coordinates);
        JsonObject feature = new JsonObject();
        feature.addProperty("type", "Feature");
        feature.addProperty("id", id);
        feature.add("geometry", geometry);
        feature.add("properties", properties);
        return feature;
    }

    private static void extend(double[] box, JsonArray lonLat) {
        double lon = lonLat.get(0).getAsDouble();
        double lat = lonLat.get(1).getAsDouble();
        box[0] = Math.min(box[0], lon);
        box[1] = Math.min(box[1], lat);
        box[2] = Math.max(box[2], lon);
        box[3] = Math.max(box[3], lat);
    }

    /**
     * The operator's stops whose name contains the text, ignoring case, sorted by name.
     */
    List<JsonObject> quaysNamed(String text) {
        String wanted = text == null ? "" : text.trim().toLowerCase();
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("quays")) {
            JsonObject quay = e.getAsJsonObject();
            if (!wanted.isEmpty() && str(quay, "name").toLowerCase().contains(wanted)) {
                found.add(quay);
            }
        }
        found.sort(Comparator.comparing((JsonObject q) -> str(q, "name")).thenComparing(q -> str(q, "id")));
        return found;
    }

    /**
     * The operator's stops within the distance (metres) of a position, nearest first.
     */
    List<JsonObject> quaysNear(double latitude, double longitude, double maxDistance) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("quays")) {
            JsonObject quay = e.getAsJsonObject();
            if (metres(latitude, longitude, quay) <= maxDistance) {
                found.add(quay);
            }
        }
        found.sort(Comparator.comparingDouble(q -> metres(latitude, longitude, q)));
        return found;
    }

    /**
     * Great-circle distance from a position to a stop.
     */
    private static double metres(double latitude, double longitude, JsonObject quay) {
        double lat1 = Math.toRadians(latitude);
        double lat2 = Math.toRadians(quay.get("latitude").getAsDouble());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(quay.get("longitude").getAsDouble() - longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    static JsonObject byId(JsonArray array, String id) {
        for (JsonElement e : array) {
            if (e.getAsJsonObject().has("id") && e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static boolean contains(JsonArray array, String value) {
        if (array == null) {
            return false;
        }
        for (JsonElement e : array) {
            if (e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    static String str(JsonObject object, String name) {
        JsonElement e = object.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
