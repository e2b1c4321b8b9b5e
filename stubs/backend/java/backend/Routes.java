/*
 * Stand-in for the operator's backend, for running and testing the app on this machine.
 * This file: the endpoints of the main API (/api/...), the web pages the app opens in a web view
 * or hands to other apps (/web/...: card terminal, add card, payment app, sub-user invitation) and
 * the realtime API (/realtime/...). Resources carry their links as
 * "links": {"rel": {"href": ...}, ...}; collections are {"items": [...], "links": {...}}.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import backend.Backend.HttpError;
import backend.Backend.Request;
import backend.Backend.Response;

import static backend.Operator.str;

final class Routes {

    /**
     * The form the app's Gson reads dates in (TimeStampSerializerDeserializer): offset without
     * a colon.
     */
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxx");

    /**
     * The addresses the app's payment web views watch for (ExternalPaymentWebViewActivity); a new
     * card's id goes after "?paymentMethodId=".
     */
    static final String SUCCESS_URL = "mobillett:transsuccess";
    static final String CANCEL_URL = "mobillett:transcancel";

    private static final String PAY_APP_PAID = "100";
    private static final String PAY_APP_FAILED = "999";

    private final Backend backend;
    private final Operator op;
    private final Store store;

    Routes(Backend backend) {
        this.backend = backend;
        this.op = backend.operator;
        this.store = backend.store;
    }

    void register() {
        Backend b = backend;
        b.route("GET", "/api", false, this::root);
        b.route("GET", "/api/menus", false, this::menus);
        b.route("GET", "/api/categories/{id}", false, this::category);
        b.route("GET", "/api/categories/{id}/tickettypes", false, this::ticketTypes);
        b.route("GET", "/api/tickettypes/{id}/duration", false, this::duration);
        b.route("GET", "/api/zonemodels/{id}", false, this::zoneModel);
        b.route("GET", "/api/zonemodels/{id}/geojson", false, r -> Response.json(op.geoJson(zoneModelOf(r))));
        b.route("GET", "/api/infopages", false, this::infopages);
        b.route("GET", "/api/contactlinks", false, this::contactLinks);
        b.route("GET", "/api/countrycodes", false, this::countryCodes);
        b.route("GET", "/api/terms", false, r -> Response.html(page("Terms", str(op.info, "termsHtml"))));
        b.route("GET", "/api/privacypolicy", false, r -> Response.html(page("Privacy policy", str(op.info, "privacyPolicyHtml"))));
        b.route("GET", "/api/images/{name}", false, this::image);
        b.route("POST", "/api/pincodechallenge", false, this::pinCodeChallenge);
        b.route("POST", "/api/pincodechallenge/{id}/verification", false, this::verification);
        b.route("POST", "/api/pushtoken", true, this::pushToken);

        b.route("GET", "/api/user", true, r -> Response.json(user(r.user, r)));
        b.route("PUT", "/api/user", true, this::updateUser);
        b.route("POST", "/api/user/acceptterms", true, this::acceptTerms);
        b.route("GET", "/api/user/parent", true, this::parent);
        b.route("DELETE", "/api/user/parent", true, this::leaveParent);
        b.route("GET", "/api/user/subusers", true, r -> Response.json(subUsers(r)));
        b.route("POST", "/api/user/subusers", true, this::inviteSubUser);
        b.route("PUT", "/api/user/subusers/{id}", true, this::renameSubUser);
        b.route("DELETE", "/api/user/subusers/{id}", true, this::removeSubUser);
        b.route("GET", "/api/user/paymentchannels", true, this::paymentChannels);
        b.route("GET", "/api/user/paymentchannels/{id}/data", true, this::channelData);
        b.route("PUT", "/api/user/cards/{id}", true, this::renameCard);
        b.route("DELETE", "/api/user/cards/{id}", true, this::deleteCard);
        b.route("POST", "/api/user/account/refill", true, this::refill);
        b.route("POST", "/api/user/ticketorder", true, this::ticketOrder);
        b.route("POST", "/api/user/orders/{id}/complete", true, this::completeOrder);
        b.route("GET", "/api/user/tickets", true, this::tickets);
        b.route("GET", "/api/user/tickets/{id}", true, r -> Response.json(ticket(ownTicket(r), r)));
        b.route("GET", "/api/user/tickets/{id}/qrcode", true, this::qrCode);
        b.route("GET", "/api/user/tickets/{id}/securityanimation", true, this::securityAnimation);
        b.route("POST", "/api/user/tickets/{id}/receipt", true, this::receipt);
        b.route("POST", "/api/user/tickets/{id}/rebuy", true, this::rebuy);
        b.route("POST", "/api/user/tickets/{id}/movetodevice", true, this::moveToDevice);
        b.route("POST", "/api/user/sendticket", true, this::sendTicket);
        b.route("POST", "/api/user/tickets/{id}/activate", true, this::activate);

        b.route("GET", "/web/terminal/{id}", false, this::terminalPage);
        b.route("POST", "/web/terminal/{id}", false, this::terminalPay);
        b.route("GET", "/web/addcard/{token}", false, this::addCardPage);
        b.route("POST", "/web/addcard/{token}", false, this::addCard);
        b.route("GET", "/web/payapp/{id}", false, this::payAppPage);
        b.route("POST", "/web/payapp/{id}", false, this::payAppAnswer);
        b.route("GET", "/web/invitation/{token}", false, this::invitationPage);
        b.route("POST", "/web/invitation/{token}", false, this::invitationAnswer);

        b.route("GET", "/realtime/stops", false, this::stopSearch);
        b.route("POST", "/realtime/stops/nearby", false, this::stopsNearby);
    }

    // ---------------------------------------------------------------------------------------
    // Root and operator data

    private Response root(Request r) {
        JsonObject root = new JsonObject();
        root.addProperty("serverTime", date(Instant.now()));
        root.addProperty("privacyPolicyVersion", op.privacyPolicyVersion());
        if (backend.forceUpdate != null) {
            root.add("forceUpdate", backend.forceUpdate.deepCopy());
        }
        links(root, r, "self", "/api/", "user", "/api/user", "menus", "/api/menus",
                "infopages", "/api/infopages", "contactLinks", "/api/contactlinks",
                "countryCodes", "/api/countrycodes", "pinCodeChallenge", "/api/pincodechallenge",
                "pushToken", "/api/pushtoken", "terms", "/api/terms",
                "privacyPolicy", "/api/privacypolicy");
        return Response.json(root);
    }

    private Response menus(Request r) {
        JsonArray items = new JsonArray();
        for (JsonElement menu : op.menus()) {
            items.add(menuPoint(menu.getAsJsonObject(), r));
        }
        return Response.json(collection(items, r, "/api/menus"));
    }

    /**
     * A menu point as the app reads it; the data's category, app and icon become links.
     */
    private JsonObject menuPoint(JsonObject data, Request r) {
        JsonObject point = new JsonObject();
        for (Map.Entry<String, JsonElement> field : data.entrySet()) {
            switch (field.getKey()) {
                case "category":
                case "app":
                case "icon":
                case "subMenu":
                    break;
                default:
                    point.add(field.getKey(), field.getValue().deepCopy());
            }
        }
        if (data.has("subMenu")) {
            JsonArray subMenu = new JsonArray();
            for (JsonElement sub : data.getAsJsonArray("subMenu")) {
                subMenu.add(menuPoint(sub.getAsJsonObject(), r));
            }
            point.add("subMenu", subMenu);
        }
        List<String> links = new ArrayList<>();
        if (data.has("category")) {
            links.add("ticketTypeCategory");
            links.add("/api/categories/" + str(data, "category"));
        }
        if (data.has("app")) {
            links.add("app");
            links.add("https://play.google.com/store/apps/details?id=" + str(data, "app"));
        }
        if (data.has("icon")) {
            links.add("icon");
            links.add(icon(str(data, "icon")));
        }
        links(point, r, links.toArray(new String[0]));
        return point;
    }

    private Response category(Request r) {
        JsonObject data = categoryOf(r.param("id"));
        JsonObject category = new JsonObject();
        for (String field : new String[]{"id", "disclaimer", "operatorId", "sortOrder", "maximumQuantity",
                "allowedPaymentChannels", "purchaseDisclaimer"}) {
            category.add(field, data.get(field).deepCopy());
        }
        String id = str(data, "id");
        links(category, r, "self", "/api/categories/" + id,
                "zoneModel", "/api/zonemodels/" + str(data, "zoneModel"),
                "ticketTypes", "/api/categories/" + id + "/tickettypes",
                "icon", icon(str(data, "icon")));
        return Response.json(category);
    }

    /**
     * The category's ticket types that the payment channel (if given) may pay for, priced for the
     * number of zones between fromId and toId (the zone model's default selection when they are
     * not given).
     */
    private Response ticketTypes(Request r) {
        JsonObject category = categoryOf(r.param("id"));
        JsonObject zoneModel = op.zoneModel(str(category, "zoneModel"));
        String channelId = r.query("paymentChannel");
        int zones = zonesOrFail(zoneModel, r.query("fromId"), r.query("toId"));
        Instant now = Instant.now();
        JsonArray items = new JsonArray();
        for (JsonObject data : op.ticketTypes(str(category, "id"))) {
            if (channelId != null && !op.allows(category, data, channelId)) {
                continue;
            }
            items.add(ticketType(data, zones, now, r));
        }
        return Response.json(collection(items, r, "/api/categories/" + str(category, "id") + "/tickettypes"));
    }

    private JsonObject ticketType(JsonObject data, int zones, Instant now, Request r) {
        JsonObject type = new JsonObject();
        String id = str(data, "id");
        type.addProperty("id", id);
        type.addProperty("name", str(data, "name"));
        type.addProperty("completeName", str(data, "completeName"));
        type.addProperty("ticketTypeCategoryId", str(data, "category"));
        type.addProperty("numberOfZones", zones);
        type.addProperty("price", op.price(data, zones));
        type.addProperty("discount", op.discount(data));
        ZonedDateTime[] window = op.availability(data, now);
        if (window != null) {
            type.addProperty("availableFromTime", date(window[0].toInstant()));
            type.addProperty("availableToTime", date(window[1].toInstant()));
        }
        type.add("sortOrder", data.get("sortOrder"));
        if (data.has("disclaimer")) {
            type.addProperty("disclaimer", str(data, "disclaimer"));
        }
        links(type, r, "duration", "/api/tickettypes/" + id + "/duration", "icon", icon(str(data, "icon")));
        return type;
    }

    private Response duration(Request r) {
        JsonObject type = op.ticketType(r.param("id"));
        if (type == null) {
            throw new HttpError(404, "No such ticket type: " + r.param("id"));
        }
        JsonObject duration = op.duration(str(type, "duration"));
        duration.addProperty("id", str(type, "duration"));
        links(duration, r, "self", "/api/tickettypes/" + str(type, "id") + "/duration");
        return Response.json(duration);
    }

    private Response zoneModel(Request r) {
        JsonObject data = zoneModelOf(r);
        JsonObject model = new JsonObject();
        String id = str(data, "id");
        model.addProperty("type", str(data, "type"));
        model.addProperty("name", str(data, "name"));
        model.add("sortOrder", data.get("sortOrder"));
        if (data.has("zoneRelations")) {
            model.add("zoneRelations", data.get("zoneRelations").deepCopy());
        }
        if (data.has("numberOfZonesMatrix")) {
            model.add("numberOfZonesMatrix", data.get("numberOfZonesMatrix").deepCopy());
        }
        JsonObject selection = data.getAsJsonObject("defaultSelection");
        if (selection != null) {
            JsonObject defaultSelection = new JsonObject();
            defaultSelection.addProperty("fromId", str(selection, "fromId"));
            defaultSelection.addProperty("fromName", str(op.place(data, str(selection, "fromId")), "name"));
            defaultSelection.addProperty("toId", str(selection, "toId"));
            defaultSelection.addProperty("toName", str(op.place(data, str(selection, "toId")), "name"));
            model.add("defaultSelection", defaultSelection);
        }
        links(model, r, "self", "/api/zonemodels/" + id, "geojson", "/api/zonemodels/" + id + "/geojson",
                "icon", icon(str(data, "icon")));
        return Response.json(model);
    }

    private Response infopages(Request r) {
        return Response.json(collection(op.data.getAsJsonArray("infopages").deepCopy(), r, "/api/infopages"));
    }

    private Response contactLinks(Request r) {
        JsonArray items = new JsonArray();
        for (JsonElement e : op.data.getAsJsonArray("contactLinks")) {
            JsonObject data = e.getAsJsonObject();
            JsonObject link = new JsonObject();
            for (String field : new String[]{"data", "type", "name", "sortOrder"}) {
                link.add(field, data.get(field).deepCopy());
            }
            links(link, r, "icon", icon(str(data, "icon")));
            items.add(link);
        }
        return Response.json(collection(items, r, "/api/contactlinks"));
    }

    private Response countryCodes(Request r) {
        return Response.json(collection(op.data.getAsJsonArray("countryCodes").deepCopy(), r, "/api/countrycodes"));
    }

    /**
     * Any icon or logo the links name: /api/images/NAME.png.
     */
    private Response image(Request r) {
        String name = r.param("name");
        if (!name.matches("[a-z0-9-]+\\.png")) {
            throw new HttpError(404, "No such image: " + name);
        }
        return Response.image("image/png", Images.icon(name.substring(0, name.length() - 4)));
    }

    // ---------------------------------------------------------------------------------------
    // Sign-in

    /**
     * Makes a PIN for the number and writes it to the log, since no SMS is sent.
     */
    private Response pinCodeChallenge(Request r) {
        JsonObject body = r.json();
        String countryCode = digits(str(body, "mobileCc"));
        String number = digits(str(body, "mobileNumber"));
        if (countryCode.isEmpty() || number.isEmpty()) {
            throw new HttpError(400, "mobileCc and mobileNumber are needed");
        }
        Store.Challenge challenge = new Store.Challenge();
        challenge.id = Store.token(16);
        challenge.countryCode = countryCode;
        challenge.number = number;
        challenge.pin = Store.pin();
        store.challenges.put(challenge.id, challenge);
        store.lastPins.put(countryCode + "__" + number, challenge.pin);
        Backend.log("PIN for +" + countryCode + " " + number + " is " + challenge.pin);
        JsonObject response = new JsonObject();
        response.addProperty("smsSenderNumber", str(op.info, "smsSenderNumber"));
        links(response, r, "verification", "/api/pincodechallenge/" + challenge.id + "/verification");
        return Response.json(response);
    }

    /**
     * With the right PIN for the challenge's number: a username and a new password (one per
     * sign-in), the user made on the first sign-in.
     */
    private Response verification(Request r) {
        Store.Challenge challenge = store.challenges.get(r.param("id"));
        if (challenge == null) {
            throw new HttpError(404, "No such PIN challenge");
        }
        JsonObject body = r.json();
        if (!challenge.countryCode.equals(digits(str(body, "mobileCc")))
                || !challenge.number.equals(digits(str(body, "mobileNumber")))) {
            throw new HttpError(400, "The number is not the one the PIN was sent to");
        }
        if (!challenge.pin.equals(str(body, "pinCode"))) {
            throw new HttpError(403, "Wrong PIN");
        }
        store.challenges.remove(challenge.id);
        Store.User user = store.user(challenge.countryCode, challenge.number);
        if (user == null) {
            user = store.addUser(challenge.countryCode, challenge.number);
        }
        String password = Store.token(24);
        user.passwords.add(password);
        JsonObject response = new JsonObject();
        response.addProperty("username", user.username);
        response.addProperty("password", password);
        response.add("links", new JsonObject());
        return Response.json(response);
    }

    private Response pushToken(Request r) {
        JsonObject body = r.json();
        String token = str(body, "pushToken");
        if (token == null || token.isEmpty()) {
            throw new HttpError(400, "pushToken is needed");
        }
        r.user.pushToken = token;
        r.user.pushServiceProvider = str(body, "serviceProvider");
        return Response.noContent();
    }

    // ---------------------------------------------------------------------------------------
    // User, terms, parent and sub-users

    private JsonObject user(Store.User u, Request r) {
        JsonObject user = new JsonObject();
        user.addProperty("id", u.id);
        user.addProperty("email", u.email);
        user.addProperty("hasAcceptedCurrentTerms", u.acceptedTermsVersion == op.termsVersion());
        Instant now = Instant.now();
        user.addProperty("hasActiveTickets", ticketsOf(u).stream().anyMatch(t -> t.validTo.isAfter(now)));
        user.addProperty("hasAutoReceipt", u.autoReceipt);
        List<String> links = new ArrayList<>(List.of("self", "/api/user",
                "paymentChannels", "/api/user/paymentchannels",
                "tickets", "/api/user/tickets",
                "ticketOrder", "/api/user/ticketorder",
                "sendTicket", "/api/user/sendticket",
                "acceptterms", "/api/user/acceptterms",
                "addCreditCard", "/web/addcard/" + u.webToken));
        if (u.parent != null) {
            links.addAll(List.of("parentUser", "/api/user/parent"));
        } else {
            links.addAll(List.of("subUsers", "/api/user/subusers"));
        }
        links(user, r, links.toArray(new String[0]));
        return user;
    }

    /**
     * Takes the e-mail address and the auto-receipt setting from the user sent.
     */
    private Response updateUser(Request r) {
        JsonObject body = r.json();
        if (body.has("email")) {
            String email = body.get("email").isJsonNull() ? "" : body.get("email").getAsString().trim();
            if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+")) {
                throw new HttpError(400, "Not an e-mail address: " + email);
            }
            r.user.email = email;
        }
        if (body.has("hasAutoReceipt") && !body.get("hasAutoReceipt").isJsonNull()) {
            r.user.autoReceipt = body.get("hasAutoReceipt").getAsBoolean();
        }
        return Response.json(user(r.user, r));
    }

    private Response acceptTerms(Request r) {
        r.user.acceptedTermsVersion = op.termsVersion();
        return Response.json(user(r.user, r));
    }

    private Response parent(Request r) {
        Store.User parent = r.user.parent;
        if (parent == null) {
            throw new HttpError(404, "The user pays from no other account");
        }
        JsonObject view = new JsonObject();
        view.addProperty("countryCode", parent.countryCode);
        view.addProperty("id", String.valueOf(parent.id));
        view.addProperty("mobileNumber", parent.number);
        return Response.json(view);
    }

    private Response leaveParent(Request r) {
        Store.User parent = r.user.parent;
        if (parent == null) {
            throw new HttpError(404, "The user pays from no other account");
        }
        parent.subUsers.removeIf(s -> s.user == r.user);
        r.user.parent = null;
        return Response.noContent();
    }

    private JsonObject subUsers(Request r) {
        JsonArray items = new JsonArray();
        for (Store.SubUser subUser : r.user.subUsers) {
            items.add(subUser(subUser, r));
        }
        return collection(items, r, "/api/user/subusers");
    }

    private JsonObject subUser(Store.SubUser s, Request r) {
        JsonObject view = new JsonObject();
        view.addProperty("status", s.status);
        view.addProperty("name", s.name);
        view.addProperty("countryCode", s.countryCode);
        view.addProperty("mobileNumber", s.number);
        view.addProperty("userId", s.user == null ? 0 : s.user.id);
        links(view, r, "self", "/api/user/subusers/" + s.id);
        return view;
    }

    /**
     * Invites a number to pay from the user's account, or invites it again. The invitation would
     * go by SMS: its address is written to the log instead. Answers the user's sub-users.
     */
    private Response inviteSubUser(Request r) {
        if (r.user.parent != null) {
            throw new HttpError(403, "A sub-user cannot invite sub-users");
        }
        JsonObject body = r.json();
        String countryCode = digits(str(body, "countryCode"));
        String number = digits(str(body, "mobileNumber"));
        if (countryCode.isEmpty() || number.isEmpty() || countryCode.equals("0") || number.equals("0")) {
            throw new HttpError(400, "countryCode and mobileNumber are needed");
        }
        if (countryCode.equals(r.user.countryCode) && number.equals(r.user.number)) {
            throw new HttpError(400, "A user cannot be its own sub-user");
        }
        Store.SubUser subUser = null;
        for (Store.SubUser s : r.user.subUsers) {
            if (s.countryCode.equals(countryCode) && s.number.equals(number)) {
                subUser = s;
            }
        }
        if (subUser == null) {
            subUser = new Store.SubUser();
            subUser.id = store.newSubUserId();
            subUser.countryCode = countryCode;
            subUser.number = number;
            r.user.subUsers.add(subUser);
        }
        String name = str(body, "name");
        if (name != null) {
            subUser.name = name;
        }
        if (!"ACCEPTED".equals(subUser.status)) {
            subUser.status = "PENDING";
            subUser.token = Store.token(20);
            Backend.log("invitation for +" + countryCode + " " + number + " to pay from the account of "
                    + r.user.fullNumber() + ": " + r.base + "/web/invitation/" + subUser.token);
        }
        return Response.json(subUsers(r));
    }

    private Response renameSubUser(Request r) {
        Store.SubUser subUser = ownSubUser(r);
        String name = str(r.json(), "name");
        subUser.name = name == null ? "" : name;
        return Response.json(subUser(subUser, r));
    }

    private Response removeSubUser(Request r) {
        Store.SubUser subUser = ownSubUser(r);
        r.user.subUsers.remove(subUser);
        if (subUser.user != null && subUser.user.parent == r.user) {
            subUser.user.parent = null;
        }
        return Response.noContent();
    }

    private Store.SubUser ownSubUser(Request r) {
        for (Store.SubUser s : r.user.subUsers) {
            if (s.id.equals(r.param("id"))) {
                return s;
            }
        }
        throw new HttpError(404, "No such sub-user");
    }

    // ---------------------------------------------------------------------------------------
    // Payment channels, cards, account

    private Response paymentChannels(Request r) {
        JsonObject channels = op.paymentChannels();
        JsonArray items = new JsonArray();
        for (JsonElement e : channels.getAsJsonArray("items")) {
            JsonObject data = e.getAsJsonObject();
            JsonObject channel = new JsonObject();
            for (String field : new String[]{"id", "typeString", "name", "description", "canUseForRefill", "sortOrder"}) {
                channel.add(field, data.get(field).deepCopy());
            }
            links(channel, r, "data", "/api/user/paymentchannels/" + str(data, "id") + "/data",
                    "icon", icon(str(data, "icon")));
            items.add(channel);
        }
        JsonObject collection = collection(items, r, "/api/user/paymentchannels");
        collection.add("default", channels.get("default").deepCopy());
        collection.add("defaultResetTimeout", channels.get("defaultResetTimeout").deepCopy());
        return Response.json(collection);
    }

    /**
     * What the user has in a channel: the cards, the account (a sub-user's is the parent's), the
     * SMS limit, or the payment app to install.
     */
    private Response channelData(Request r) {
        JsonObject channel = op.channel(r.param("id"));
        if (channel == null) {
            throw new HttpError(404, "No such payment channel");
        }
        String self = "/api/user/paymentchannels/" + str(channel, "id") + "/data";
        JsonArray items = new JsonArray();
        switch (str(channel, "typeString")) {
            case "creditcard":
                for (Store.Card card : r.user.cards) {
                    items.add(card(card, r));
                }
                break;
            case "account": {
                Store.User payer = r.user.parent != null ? r.user.parent : r.user;
                JsonObject account = new JsonObject();
                account.addProperty("id", str(channel, "id"));
                account.addProperty("name", str(channel, "name"));
                account.addProperty("balance", payer.balance);
                account.add("refillAmounts", channel.get("refillAmounts").deepCopy());
                account.add("refillCustomAmountMinimum", channel.get("refillCustomAmountMinimum"));
                account.add("refillCustomAmountMaximum", channel.get("refillCustomAmountMaximum"));
                account.addProperty("isRefillAllowed", r.user.parent == null);
                account.add("refillAccountMaximumBalance", channel.get("refillAccountMaximumBalance"));
                if (r.user.parent == null) {
                    links(account, r, "refill", "/api/user/account/refill");
                }
                items.add(account);
                break;
            }
            case "sms": {
                JsonObject sms = new JsonObject();
                sms.addProperty("id", str(channel, "id"));
                sms.addProperty("name", str(channel, "name"));
                sms.add("maxAmount", channel.get("maxAmount"));
                items.add(sms);
                break;
            }
            case "external-payment-app": {
                JsonObject app = new JsonObject();
                app.addProperty("id", str(channel, "id"));
                app.addProperty("appBundleId", str(channel, "appBundleId"));
                links(app, r, "externalPaymentAppDownloadURL",
                        "https://play.google.com/store/apps/details?id=" + str(channel, "appBundleId"));
                items.add(app);
                break;
            }
            default:
                break;
        }
        return Response.json(collection(items, r, self));
    }

    private JsonObject card(Store.Card c, Request r) {
        JsonObject card = new JsonObject();
        card.addProperty("id", c.id);
        card.addProperty("mask", c.mask);
        card.addProperty("name", c.name);
        card.addProperty("expiry", date(c.expiry));
        card.addProperty("isExpired", c.expiry.isBefore(Instant.now()));
        card.addProperty("cardIssuer", c.issuer);
        links(card, r, "self", "/api/user/cards/" + c.id, "icon", icon("card-" + c.issuer.toLowerCase()));
        return card;
    }

    private Store.Card ownCard(Store.User user, String id) {
        for (Store.Card card : user.cards) {
            if (card.id.equals(id)) {
                return card;
            }
        }
        return null;
    }

    private Response renameCard(Request r) {
        Store.Card card = ownCard(r.user, r.param("id"));
        if (card == null) {
            throw new HttpError(404, "No such card");
        }
        String name = str(r.json(), "name");
        card.name = name == null ? "" : name;
        return Response.json(card(card, r));
    }

    private Response deleteCard(Request r) {
        Store.Card card = ownCard(r.user, r.param("id"));
        if (card == null) {
            throw new HttpError(404, "No such card");
        }
        r.user.cards.remove(card);
        return Response.noContent();
    }

    /**
     * Orders money onto the user's account through a channel that may refill; the balance rises
     * when the order is paid.
     */
    private Response refill(Request r) {
        if (r.user.parent != null) {
            throw new HttpError(403, "A sub-user's account is refilled by its parent");
        }
        JsonObject body = r.json();
        JsonObject channel = op.channel(str(body, "paymentChannelId"));
        if (channel == null || !channel.get("canUseForRefill").getAsBoolean()) {
            throw new HttpError(400, "The account cannot be refilled through " + str(body, "paymentChannelId"));
        }
        JsonObject account = null;
        for (JsonElement e : op.paymentChannels().getAsJsonArray("items")) {
            if ("account".equals(str(e.getAsJsonObject(), "typeString"))) {
                account = e.getAsJsonObject();
            }
        }
        if (account == null || !body.has("amount")) {
            throw new HttpError(400, "No account to refill or no amount");
        }
        double amount = body.get("amount").getAsDouble();
        boolean preset = false;
        for (JsonElement refillAmount : account.getAsJsonArray("refillAmounts")) {
            preset |= refillAmount.getAsDouble() == amount;
        }
        if (!preset && (amount < account.get("refillCustomAmountMinimum").getAsDouble()
                || amount > account.get("refillCustomAmountMaximum").getAsDouble())) {
            throw new HttpError(400, "The amount is outside the refill limits");
        }
        if (r.user.balance + amount > account.get("refillAccountMaximumBalance").getAsDouble()) {
            throw new HttpError(400, "The balance would pass the account's maximum");
        }
        Store.Order order = newOrder("refill", r, channel, str(body, "cardId"), str(body, "externalAppPaymentCallbackUrl"));
        order.amount = round(amount);
        order.account = r.user;
        return place(order, r);
    }

    // ---------------------------------------------------------------------------------------
    // Orders and payment

    /**
     * Checks the ticket types and counts, prices them for the zones between fromId and toId and
     * starts the payment through the chosen channel.
     */
    private Response ticketOrder(Request r) {
        JsonObject body = r.json();
        JsonObject channel = op.channel(str(body, "paymentChannelId"));
        if (channel == null) {
            throw new HttpError(400, "No such payment channel: " + str(body, "paymentChannelId"));
        }
        JsonArray elements = body.has("elements") && body.get("elements").isJsonArray()
                ? body.getAsJsonArray("elements") : new JsonArray();
        List<String> typeIds = new ArrayList<>();
        List<Integer> quantities = new ArrayList<>();
        for (JsonElement e : elements) {
            JsonObject element = e.getAsJsonObject();
            typeIds.add(str(element, "typeId"));
            quantities.add(element.has("quantity") ? element.get("quantity").getAsInt() : 0);
        }
        Store.Order order = newOrder("ticket", r, channel, str(body, "cardId"), str(body, "externalAppPaymentCallbackUrl"));
        fillTicketOrder(order, typeIds, quantities, str(body, "fromId"), str(body, "toId"), str(body, "operatorId"));
        return place(order, r);
    }

    /**
     * Orders the same tickets again, for the same trip, at today's prices.
     */
    private Response rebuy(Request r) {
        Store.Ticket ticket = ownTicket(r);
        JsonObject body = r.json();
        JsonObject channel = op.channel(str(body, "paymentChannelId"));
        if (channel == null) {
            throw new HttpError(400, "No such payment channel: " + str(body, "paymentChannelId"));
        }
        List<String> typeIds = new ArrayList<>();
        List<Integer> quantities = new ArrayList<>();
        for (Store.Element element : ticket.order.elements) {
            typeIds.add(element.typeId);
            quantities.add(element.quantity);
        }
        Store.Order order = newOrder("ticket", r, channel, str(body, "cardId"), str(body, "externalAppPaymentCallbackUrl"));
        fillTicketOrder(order, typeIds, quantities, ticket.order.fromId, ticket.order.toId, null);
        return place(order, r);
    }

    private Store.Order newOrder(String kind, Request r, JsonObject channel, String cardId, String callbackUrl) {
        Store.Order order = new Store.Order();
        order.id = Store.token(20);
        order.kind = kind;
        order.user = r.user;
        order.device = r.device;
        order.channelId = str(channel, "id");
        order.channelType = str(channel, "typeString");
        if (cardId != null && !cardId.isEmpty()) {
            order.card = ownCard(r.user, cardId);
            if (order.card == null) {
                throw new HttpError(400, "No such card: " + cardId);
            }
            if (order.card.expiry.isBefore(Instant.now())) {
                throw new HttpError(400, "The card has expired");
            }
        }
        order.callbackUrl = callbackUrl;
        order.created = Instant.now();
        return order;
    }

    private void fillTicketOrder(Store.Order order, List<String> typeIds, List<Integer> quantities,
                                 String fromId, String toId, String operatorId) {
        if (typeIds.isEmpty()) {
            throw new HttpError(400, "The order has no tickets");
        }
        JsonObject category = null;
        int total = 0;
        Instant now = Instant.now();
        for (int i = 0; i < typeIds.size(); i++) {
            JsonObject type = typeIds.get(i) == null ? null : op.ticketType(typeIds.get(i));
            if (type == null) {
                throw new HttpError(400, "No such ticket type: " + typeIds.get(i));
            }
            if (category == null) {
                category = op.category(str(type, "category"));
            } else if (!str(category, "id").equals(str(type, "category"))) {
                throw new HttpError(400, "The ticket types are of different categories");
            }
            if (quantities.get(i) < 1) {
                throw new HttpError(400, "Quantities must be at least 1");
            }
            if (!op.allows(category, type, order.channelId)) {
                throw new HttpError(400, str(type, "completeName") + " cannot be paid with " + order.channelId);
            }
            if (!op.isAvailable(type, now)) {
                throw new HttpError(400, str(type, "completeName") + " is not sold now");
            }
            total += quantities.get(i);
        }
        if (total > category.get("maximumQuantity").getAsInt()) {
            throw new HttpError(400, "At most " + category.get("maximumQuantity").getAsInt() + " tickets in one order");
        }
        if (operatorId != null && !operatorId.equals(str(category, "operatorId"))) {
            throw new HttpError(400, "No such operator: " + operatorId);
        }
        JsonObject zoneModel = op.zoneModel(str(category, "zoneModel"));
        if ((fromId == null || toId == null) && zoneModel.has("defaultSelection")) {
            fromId = str(zoneModel.getAsJsonObject("defaultSelection"), "fromId");
            toId = str(zoneModel.getAsJsonObject("defaultSelection"), "toId");
        }
        order.categoryId = str(category, "id");
        order.zones = zonesOrFail(zoneModel, fromId, toId);
        order.fromId = fromId;
        order.toId = toId;
        double amount = 0;
        for (int i = 0; i < typeIds.size(); i++) {
            JsonObject type = op.ticketType(typeIds.get(i));
            Store.Element element = new Store.Element();
            element.typeId = typeIds.get(i);
            element.quantity = quantities.get(i);
            element.unitPrice = round(op.price(type, order.zones) * (1 - op.discount(type)));
            order.elements.add(element);
            amount += element.quantity * element.unitPrice;
        }
        order.amount = round(amount);
    }

    /**
     * Starts the payment the channel needs and answers the order: a card order gets its web
     * terminal, a payment app order the app's address and the completion link; SMS is charged at
     * once (it stays unpaid unless payments succeed) and the account pays from its balance.
     */
    private Response place(Store.Order order, Request r) {
        List<String> links = new ArrayList<>();
        switch (order.channelType) {
            case "creditcard":
                links.addAll(List.of("webTerminalUrl", "/web/terminal/" + order.id));
                break;
            case "external-payment-app":
                links.addAll(List.of("externalPaymentAppUrl", "/web/payapp/" + order.id,
                        "completeExternalPaymentAppPaymentLink", "/api/user/orders/" + order.id + "/complete"));
                break;
            case "sms":
                if (order.amount > op.channel(order.channelId).get("maxAmount").getAsDouble()) {
                    throw new HttpError(400, "The amount is over the SMS limit");
                }
                break;
            case "account": {
                if (order.kind.equals("refill")) {
                    throw new HttpError(400, "The account cannot refill itself");
                }
                Store.User payer = order.user.parent != null ? order.user.parent : order.user;
                if (payer.balance < order.amount) {
                    throw new HttpError(402, "Not enough money on the account");
                }
                break;
            }
            default:
                throw new HttpError(400, "Unknown payment channel type " + order.channelType);
        }
        if (order.kind.equals("ticket")) {
            order.ticketId = store.newTicketId();
        }
        store.orders.put(order.id, order);
        store.lastOrder = order;
        if (order.channelType.equals("account")) {
            Store.User payer = order.user.parent != null ? order.user.parent : order.user;
            payer.balance = round(payer.balance - order.amount);
            pay(order);
        } else if (order.channelType.equals("sms") && backend.paymentsSucceed) {
            pay(order);
        }
        JsonObject response = new JsonObject();
        if (order.ticketId > 0) {
            response.addProperty("ticketId", String.valueOf(order.ticketId));
        }
        links(response, r, links.toArray(new String[0]));
        return Response.json(response);
    }

    /**
     * A paid ticket order issues its ticket to the device that ordered; a paid refill raises the
     * balance.
     */
    void pay(Store.Order order) {
        pay(order, Instant.now());
    }

    void pay(Store.Order order, Instant paidAt) {
        if (order.paid) {
            return;
        }
        order.paid = true;
        order.paidAt = paidAt;
        if (order.kind.equals("refill")) {
            order.account.balance = round(order.account.balance + order.amount);
            Backend.log("refill " + order.id + " paid: balance of " + order.account.fullNumber() + " is " + order.account.balance);
            return;
        }
        Store.Ticket ticket = new Store.Ticket();
        ticket.id = order.ticketId;
        ticket.order = order;
        ticket.owner = order.user;
        ticket.ownerDevice = order.device;
        ticket.validFrom = order.paidAt;
        long seconds = 0;
        for (Store.Element element : order.elements) {
            seconds = Math.max(seconds, op.durationSeconds(op.ticketType(element.typeId)));
        }
        ticket.validTo = ticket.validFrom.plusSeconds(seconds);
        store.tickets.put(ticket.id, ticket);
        Backend.log("order " + order.id + " paid: ticket " + ticket.id + " issued to " + order.user.fullNumber());
        if (order.user.autoReceipt && !order.user.email.isEmpty()) {
            addReceipt(ticket, order.user.email);
        }
    }

    /**
     * The payment app's way back: the order must be paid by now (or be paid now, when payments
     * succeed).
     */
    private Response completeOrder(Request r) {
        Store.Order order = store.orders.get(r.param("id"));
        if (order == null || order.user != r.user) {
            throw new HttpError(404, "No such order");
        }
        if (!order.paid && backend.paymentsSucceed) {
            pay(order);
        }
        if (!order.paid) {
            throw new HttpError(402, "The payment is not completed");
        }
        return Response.json(orderView(order));
    }

    JsonObject orderView(Store.Order order) {
        JsonObject view = new JsonObject();
        view.addProperty("id", order.id);
        view.addProperty("kind", order.kind);
        view.addProperty("username", order.user.username);
        view.addProperty("paymentChannelId", order.channelId);
        view.addProperty("cardId", order.card == null ? null : order.card.id);
        view.addProperty("categoryId", order.categoryId);
        JsonArray elements = new JsonArray();
        for (Store.Element e : order.elements) {
            JsonObject element = new JsonObject();
            element.addProperty("typeId", e.typeId);
            element.addProperty("quantity", e.quantity);
            element.addProperty("unitPrice", e.unitPrice);
            elements.add(element);
        }
        view.add("elements", elements);
        view.addProperty("fromId", order.fromId);
        view.addProperty("toId", order.toId);
        view.addProperty("numberOfZones", order.zones);
        view.addProperty("amount", order.amount);
        view.addProperty("paid", order.paid);
        view.addProperty("ticketId", order.ticketId > 0 ? String.valueOf(order.ticketId) : null);
        return view;
    }

    // ---------------------------------------------------------------------------------------
    // Tickets

    private List<Store.Ticket> ticketsOf(Store.User user) {
        List<Store.Ticket> tickets = new ArrayList<>();
        for (Store.Ticket ticket : store.tickets.values()) {
            if (ticket.owner == user) {
                tickets.add(ticket);
            }
        }
        tickets.sort(Comparator.comparingInt((Store.Ticket t) -> t.id).reversed());
        return tickets;
    }

    private Response tickets(Request r) {
        JsonArray items = new JsonArray();
        for (Store.Ticket ticket : ticketsOf(r.user)) {
            items.add(ticket(ticket, r));
        }
        return Response.json(collection(items, r, "/api/user/tickets"));
    }

    private Store.Ticket ownTicket(Request r) {
        return ownTicket(r, r.param("id"));
    }

    private Store.Ticket ownTicket(Request r, String id) {
        Store.Ticket ticket = null;
        try {
            ticket = store.tickets.get(Integer.parseInt(id));
        } catch (NumberFormatException ignored) {
            // not a ticket id
        }
        if (ticket == null || ticket.owner != r.user) {
            throw new HttpError(404, "No such ticket");
        }
        return ticket;
    }

    /**
     * A ticket as its owner sees it on the calling device; another device sees it as
     * OWNED_BY_OTHER_DEVICE, and a sent ticket is INACTIVE until activated. The control colour and
     * code are those of today.
     */
    private JsonObject ticket(Store.Ticket t, Request r) {
        Store.Order order = t.order;
        JsonObject category = op.category(order.categoryId);
        JsonObject zoneModel = op.zoneModel(str(category, "zoneModel"));
        String[] control = control(LocalDate.now(op.timeZone));
        double vatPercentage = op.info.get("vatPercentage").getAsDouble();
        double vatAmount = round(order.amount - order.amount / (1 + vatPercentage));
        String title = op.tripName(zoneModel, order.fromId, order.toId);
        String id = String.valueOf(t.id);

        JsonObject ticket = new JsonObject();
        ticket.addProperty("id", id);
        ticket.addProperty("serial", serial(t));
        ticket.addProperty("status", t.ownerDevice == null ? "INACTIVE"
                : t.ownerDevice.equals(r.device) ? "COMPLETED" : "OWNED_BY_OTHER_DEVICE");
        ticket.addProperty("ticketTypeCategoryId", order.categoryId);
        ticket.addProperty("categoryName", str(category, "name"));
        ticket.addProperty("numberOfZones", order.zones);
        ticket.add("maximumNumberOfMoves", category.get("maximumNumberOfMoves"));
        ticket.addProperty("numberOfMoves", t.moves);
        ticket.addProperty("controlCode", control[1]);
        ticket.addProperty("controlColor", control[0]);
        ticket.addProperty("purchaseTime", date(order.created));
        ticket.addProperty("title", title == null ? str(category, "name") : title);
        ticket.addProperty("disclaimer", str(category, "disclaimer"));
        JsonArray items = new JsonArray();
        for (Store.Element e : order.elements) {
            JsonObject item = new JsonObject();
            item.addProperty("quantity", e.quantity);
            item.addProperty("price", round(e.quantity * e.unitPrice));
            item.addProperty("name", str(op.ticketType(e.typeId), "completeName"));
            item.addProperty("isQuantityVisible", true);
            items.add(item);
        }
        ticket.add("ticketItems", items);
        ticket.addProperty("cipherinoId", str(category, "cipherinoId"));
        if (category.has("countdown")) {
            ticket.add("countdown", category.get("countdown").deepCopy());
        }
        ticket.addProperty("canBeSent", canBeSent(t));
        ticket.addProperty("paymentChannelName", str(op.channel(order.channelId), "name"));
        ticket.addProperty("companyName", str(op.info, "companyName"));
        ticket.addProperty("companyOrgNr", str(op.info, "companyOrgNr"));
        ticket.addProperty("activatedTime", date(t.validFrom));
        ticket.addProperty("validFrom", date(t.validFrom));
        ticket.addProperty("validTo", date(t.validTo));
        ticket.addProperty("amount", order.amount);
        ticket.addProperty("vatPercentage", vatPercentage);
        ticket.addProperty("vatAmount", vatAmount);
        ticket.addProperty("vatBase", round(order.amount - vatAmount));
        String self = "/api/user/tickets/" + id;
        links(ticket, r, "self", self, "qrCode", self + "/qrcode", "securityAnimation", self + "/securityanimation",
                "receipt", self + "/receipt", "rebuy", self + "/rebuy", "moveTicketToDevice", self + "/movetodevice",
                "pictogram", icon("pictogram-" + order.categoryId), "operatorLogo", icon("operator-logo"));
        if (t.ownerDevice == null) {
            links(ticket, r, "activate", self + "/activate");
        }
        return ticket;
    }

    private boolean canBeSent(Store.Ticket t) {
        JsonObject category = op.category(t.order.categoryId);
        return category.has("canBeSent") && category.get("canBeSent").getAsBoolean();
    }

    private static String serial(Store.Ticket t) {
        return String.format("TT-%08d", t.id);
    }

    /**
     * The control colour (hex, no '#') and code of a day, the same for every ticket that day.
     */
    private String[] control(LocalDate day) {
        Random random = new Random(day.toEpochDay() * 7919 + str(op.info, "id").hashCode());
        JsonArray colors = op.info.getAsJsonArray("controlColors");
        String color = colors.get(random.nextInt(colors.size())).getAsString();
        String letters = "ABCDEFGHJKLMNPRSTUVWXYZ";
        String code = "" + letters.charAt(random.nextInt(letters.length())) + random.nextInt(10)
                + letters.charAt(random.nextInt(letters.length()));
        return new String[]{color, code};
    }

    private Store.Ticket ticketOnThisDevice(Request r) {
        Store.Ticket ticket = ownTicket(r);
        if (!r.device.equals(ticket.ownerDevice)) {
            throw new HttpError(403, "The ticket is on another device");
        }
        return ticket;
    }

    private Response qrCode(Request r) {
        Store.Ticket t = ticketOnThisDevice(r);
        String text = String.join(";", "TND", "ticket=" + t.id, "serial=" + serial(t),
                "category=" + t.order.categoryId, "zones=" + t.order.zones,
                "from=" + t.order.fromId, "to=" + t.order.toId,
                "validFrom=" + date(t.validFrom), "validTo=" + date(t.validTo));
        // One pixel per module: the app enlarges the image by a whole factor to its view's width.
        return Response.image("image/png", Images.qrCode(text, 0));
    }

    private Response securityAnimation(Request r) {
        ticketOnThisDevice(r);
        return Response.image("image/gif", Images.securityAnimation(control(LocalDate.now(op.timeZone))[0]));
    }

    /**
     * Records the receipt asked for; no mail is sent.
     */
    private Response receipt(Request r) {
        Store.Ticket ticket = ownTicket(r);
        String email = str(r.json(), "email");
        if (email == null || email.isBlank()) {
            email = r.user.email;
        }
        if (email == null || !email.trim().matches("[^@\\s]+@[^@\\s]+")) {
            throw new HttpError(400, "An e-mail address is needed");
        }
        addReceipt(ticket, email.trim());
        return Response.noContent();
    }

    private void addReceipt(Store.Ticket ticket, String email) {
        Store.Receipt receipt = new Store.Receipt();
        receipt.ticketId = ticket.id;
        receipt.username = ticket.order.user.username;
        receipt.email = email;
        receipt.time = Instant.now();
        store.receipts.add(receipt);
        Backend.log("receipt for ticket " + ticket.id + " to " + email + " (no mail sent)");
    }

    /**
     * Moves the ticket to the calling device, up to the category's maximum number of moves.
     */
    private Response moveToDevice(Request r) {
        Store.Ticket ticket = ownTicket(r);
        if (!r.device.equals(ticket.ownerDevice)) {
            int maximum = op.category(ticket.order.categoryId).get("maximumNumberOfMoves").getAsInt();
            if (ticket.moves >= maximum) {
                throw new HttpError(409, "The ticket has been moved " + maximum + " times and cannot be moved again");
            }
            ticket.ownerDevice = r.device;
            ticket.moves++;
        }
        JsonObject response = new JsonObject();
        links(response, r, "ticket", "/api/user/tickets/" + ticket.id);
        return Response.json(response);
    }

    /**
     * Moves a ticket that can be sent to the account of another number (made when the number has
     * none, as a sign-in would), where it waits, not activated, until its receiver activates it.
     */
    private Response sendTicket(Request r) {
        JsonObject body = r.json();
        Store.Ticket ticket = ownTicket(r, str(body, "ticketId"));
        String countryCode = digits(str(body, "countryCode"));
        String number = digits(str(body, "mobileNumber"));
        if (countryCode.isEmpty() || number.isEmpty()) {
            throw new HttpError(400, "countryCode and mobileNumber are needed");
        }
        if (!canBeSent(ticket)) {
            throw new HttpError(400, "The ticket cannot be sent");
        }
        Store.User receiver = store.user(countryCode, number);
        if (receiver == null) {
            receiver = store.addUser(countryCode, number);
        }
        ticket.owner = receiver;
        ticket.ownerDevice = null;
        Backend.log("ticket " + ticket.id + " sent from " + r.user.fullNumber() + " to " + receiver.fullNumber());
        return Response.noContent();
    }

    /**
     * Activates a sent ticket on the calling device: it is valid from now for as long as it was
     * when bought.
     */
    private Response activate(Request r) {
        Store.Ticket ticket = ownTicket(r);
        if (ticket.ownerDevice != null) {
            throw new HttpError(409, "The ticket is already activated");
        }
        Instant now = Instant.now();
        ticket.validTo = now.plus(Duration.between(ticket.validFrom, ticket.validTo));
        ticket.validFrom = now;
        ticket.ownerDevice = r.device;
        return Response.json(ticket(ticket, r));
    }

    // ---------------------------------------------------------------------------------------
    // Web pages

    private Store.Order orderOf(Request r, String channelType) {
        Store.Order order = store.orders.get(r.param("id"));
        if (order == null || !order.channelType.equals(channelType)) {
            throw new HttpError(404, "No such payment");
        }
        return order;
    }

    private String describe(Store.Order order) {
        if (order.kind.equals("refill")) {
            return "Refill of your travel account";
        }
        List<String> lines = new ArrayList<>();
        for (Store.Element e : order.elements) {
            lines.add(e.quantity + " \u00d7 " + str(op.ticketType(e.typeId), "completeName"));
        }
        return String.join(", ", lines);
    }

    private String money(double amount) {
        return String.format("%s %.2f", str(op.info, "currency"), amount);
    }

    /**
     * The card terminal: a paid order goes straight to the success address.
     */
    private Response terminalPage(Request r) {
        Store.Order order = orderOf(r, "creditcard");
        if (order.paid) {
            return Response.redirect(SUCCESS_URL);
        }
        StringBuilder body = new StringBuilder();
        body.append("<h1>Card payment</h1><p>").append(esc(op.name())).append(": ").append(esc(describe(order)))
                .append("</p><p><b>").append(money(order.amount)).append("</b></p><form method=\"post\">");
        if (order.card != null) {
            body.append("<p>Card ").append(esc(order.card.mask)).append("</p>");
        } else {
            body.append("<p><label>Card number <input name=\"number\" inputmode=\"numeric\"></label></p>")
                    .append("<p><label>Expiry (MM/YY) <input name=\"expiry\"></label></p>")
                    .append("<p><label>CVC <input name=\"cvc\" inputmode=\"numeric\"></label></p>");
        }
        body.append("<button name=\"action\" value=\"pay\">Pay</button> ")
                .append("<button name=\"action\" value=\"cancel\">Cancel</button></form>");
        return Response.html(page("Card payment", body.toString()));
    }

    /**
     * Tries the card payment (it fails unless payments succeed) and ends on the success or the
     * cancel address.
     */
    private Response terminalPay(Request r) {
        Store.Order order = orderOf(r, "creditcard");
        if ("pay".equals(r.form().get("action")) && backend.paymentsSucceed) {
            pay(order);
        }
        return Response.redirect(order.paid ? SUCCESS_URL : CANCEL_URL);
    }

    private Store.User userOfToken(Request r) {
        Store.User user = store.userOfWebToken(r.param("token"));
        if (user == null) {
            throw new HttpError(404, "No such page");
        }
        return user;
    }

    private Response addCardPage(Request r) {
        userOfToken(r);
        String body = "<h1>Add a payment card</h1><form method=\"post\">"
                + "<p><label>Card number <input name=\"number\" inputmode=\"numeric\"></label></p>"
                + "<p><label>Expiry (MM/YY) <input name=\"expiry\"></label></p>"
                + "<p><label>CVC <input name=\"cvc\" inputmode=\"numeric\"></label></p>"
                + "<p><label>Name on the card list <input name=\"name\"></label></p>"
                + "<button name=\"action\" value=\"add\">Add card</button> "
                + "<button name=\"action\" value=\"cancel\">Cancel</button></form>";
        return Response.html(page("Add a payment card", body));
    }

    /**
     * Registers the card given in the form (number and expiry MM/YY are needed) when card
     * additions succeed, and ends on the success address with the new card's id; otherwise on the
     * cancel address.
     */
    private Response addCard(Request r) {
        Store.User user = userOfToken(r);
        Map<String, String> form = r.form();
        String number = digits(form.get("number"));
        String expiry = form.getOrDefault("expiry", "").trim();
        if (!"add".equals(form.get("action")) || !backend.cardAdditionsSucceed
                || number.length() < 12 || !expiry.matches("\\d{1,2}/(\\d{2}|\\d{4})")) {
            return Response.redirect(CANCEL_URL);
        }
        int month = Integer.parseInt(expiry.substring(0, expiry.indexOf('/')));
        int year = Integer.parseInt(expiry.substring(expiry.indexOf('/') + 1));
        if (month < 1 || month > 12) {
            return Response.redirect(CANCEL_URL);
        }
        Store.Card card = new Store.Card();
        card.id = store.newCardId();
        card.mask = "**** **** **** " + number.substring(number.length() - 4);
        card.issuer = number.startsWith("4") ? "VISA"
                : number.matches("(5[1-5]|2[2-7]).*") ? "MASTERCARD" : "UNKNOWN";
        card.expiry = YearMonth.of(year < 100 ? 2000 + year : year, month).atEndOfMonth()
                .atTime(23, 59, 59).atZone(op.timeZone).toInstant();
        String name = form.get("name");
        card.name = name == null ? "" : name.trim();
        user.cards.add(card);
        Backend.log("card " + card.id + " (" + card.mask + ") added for " + user.fullNumber());
        return Response.redirect(SUCCESS_URL + "?paymentMethodId=" + card.id);
    }

    /**
     * Stands in for the external payment app, which the app opens at externalPaymentAppUrl.
     */
    private Response payAppPage(Request r) {
        Store.Order order = orderOf(r, "external-payment-app");
        JsonObject channel = op.channel(order.channelId);
        String body = "<h1>" + esc(str(channel, "name")) + "</h1><p>Pay " + esc(op.name()) + ": "
                + esc(describe(order)) + "</p><p><b>" + money(order.amount) + "</b></p>"
                + (order.paid ? "<p>Paid.</p>" : "")
                + "<form method=\"post\"><button name=\"action\" value=\"confirm\">Confirm</button> "
                + "<button name=\"action\" value=\"cancel\">Cancel</button></form>";
        return Response.html(page(str(channel, "name"), body));
    }

    /**
     * Tries the payment (it fails unless payments succeed) and goes back to the app's callback
     * address with status=100 when paid, status=999 otherwise.
     */
    private Response payAppAnswer(Request r) {
        Store.Order order = orderOf(r, "external-payment-app");
        if ("confirm".equals(r.form().get("action")) && backend.paymentsSucceed) {
            pay(order);
        }
        String status = order.paid ? PAY_APP_PAID : PAY_APP_FAILED;
        if (order.callbackUrl == null || order.callbackUrl.isEmpty()) {
            return Response.html(page("Payment", "<p>" + (order.paid ? "Paid." : "Not paid.") + "</p>"));
        }
        return Response.redirect(order.callbackUrl + (order.callbackUrl.contains("?") ? "&" : "?") + "status=" + status);
    }

    private Store.SubUser invitation(Request r, Store.User[] inviter) {
        for (Store.User user : store.users.values()) {
            for (Store.SubUser s : user.subUsers) {
                if (r.param("token").equals(s.token)) {
                    inviter[0] = user;
                    return s;
                }
            }
        }
        throw new HttpError(404, "No such invitation");
    }

    /**
     * The page the invitation SMS would link to.
     */
    private Response invitationPage(Request r) {
        Store.User[] inviter = new Store.User[1];
        Store.SubUser s = invitation(r, inviter);
        String body = "<h1>" + esc(op.name()) + "</h1><p>" + esc(inviter[0].fullNumber())
                + " invites +" + s.countryCode + " " + s.number + " to pay tickets from their travel account.</p>"
                + "<p>Status: " + s.status + "</p><form method=\"post\">"
                + "<button name=\"answer\" value=\"accept\">Accept</button> "
                + "<button name=\"answer\" value=\"decline\">Decline</button></form>";
        return Response.html(page("Invitation", body));
    }

    /**
     * Accepting makes the invited number (a user made if it has none yet) pay from the
     * inviter's account; declining marks the invitation declined.
     */
    private Response invitationAnswer(Request r) {
        Store.User[] inviter = new Store.User[1];
        Store.SubUser s = invitation(r, inviter);
        String answer = r.form().get("answer");
        if ("accept".equals(answer)) {
            Store.User invited = store.user(s.countryCode, s.number);
            if (invited == null) {
                invited = store.addUser(s.countryCode, s.number);
            }
            if (invited.parent != null && invited.parent != inviter[0]) {
                throw new HttpError(409, "The number already pays from another account");
            }
            if (!invited.subUsers.isEmpty()) {
                throw new HttpError(409, "The number has sub-users of its own");
            }
            invited.parent = inviter[0];
            s.user = invited;
            s.status = "ACCEPTED";
        } else if ("decline".equals(answer)) {
            s.status = "DECLINED";
        } else {
            throw new HttpError(400, "answer must be accept or decline");
        }
        return Response.html(page("Invitation", "<p>The invitation is " + s.status.toLowerCase() + ".</p>"));
    }

    // ---------------------------------------------------------------------------------------
    // Realtime

    /**
     * GET /realtime/stops?query=TEXT: the stops whose name contains the text.
     */
    private Response stopSearch(Request r) {
        JsonArray quays = new JsonArray();
        for (JsonObject quay : op.quaysNamed(r.query.get("query"))) {
            quays.add(quay(quay));
        }
        return Response.json(quays);
    }

    /**
     * POST /realtime/stops/nearby with {latitude, longitude, maxDistance (metres)}: the stops
     * within the distance, nearest first.
     */
    private Response stopsNearby(Request r) {
        JsonObject body = r.json();
        if (!body.has("latitude") || !body.has("longitude")) {
            throw new HttpError(400, "latitude and longitude are needed");
        }
        double maxDistance = body.has("maxDistance") ? body.get("maxDistance").getAsDouble() : 500;
        JsonArray quays = new JsonArray();
        for (JsonObject quay : op.quaysNear(body.get("latitude").getAsDouble(), body.get("longitude").getAsDouble(), maxDistance)) {
            quays.add(quay(quay));
        }
        return Response.json(quays);
    }

    private static JsonObject quay(JsonObject data) {
        JsonObject quay = new JsonObject();
        for (String field : new String[]{"parentStation", "platformCode", "stopDescription", "wheelChairBoarding",
                "stopType", "vehicleType", "name", "id"}) {
            if (data.has(field)) {
                quay.add(field, data.get(field).deepCopy());
            }
        }
        return quay;
    }

    // ---------------------------------------------------------------------------------------
    // Helpers

    private JsonObject categoryOf(String id) {
        JsonObject category = op.category(id);
        if (category == null) {
            throw new HttpError(404, "No such ticket category: " + id);
        }
        return category;
    }

    private JsonObject zoneModelOf(Request r) {
        JsonObject zoneModel = op.zoneModel(r.param("id"));
        if (zoneModel == null) {
            throw new HttpError(404, "No such zone model: " + r.param("id"));
        }
        return zoneModel;
    }

    private int zonesOrFail(JsonObject zoneModel, String fromId, String toId) {
        int zones = op.numberOfZones(zoneModel, fromId, toId);
        if (zones < 0) {
            throw new HttpError(400, "No trip from " + fromId + " to " + toId + " in " + str(zoneModel, "name"));
        }
        return zones;
    }

    /**
     * Adds "links" with pairs of relation and address; an address starting with "/" is on this
     * server.
     */
    private static void links(JsonObject resource, Request r, String... relAndHref) {
        JsonObject links = new JsonObject();
        for (int i = 0; i < relAndHref.length; i += 2) {
            JsonObject link = new JsonObject();
            link.addProperty("href", relAndHref[i + 1].startsWith("/") ? r.base + relAndHref[i + 1] : relAndHref[i + 1]);
            links.add(relAndHref[i], link);
        }
        resource.add("links", links);
    }

    private static JsonObject collection(JsonArray items, Request r, String self) {
        JsonObject collection = new JsonObject();
        collection.add("items", items);
        links(collection, r, "self", self);
        return collection;
    }

    private static String icon(String name) {
        return "/api/images/" + name + ".png";
    }

    String date(Instant instant) {
        return DATE.format(instant.atZone(op.timeZone));
    }

    static String digits(String text) {
        return text == null ? "" : text.replaceAll("\\D", "");
    }

    private static double round(double amount) {
        return Math.round(amount * 100) / 100.0;
    }

    private static String esc(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>"
                + esc(title) + " \u2013 " + esc(op.name()) + "</title></head><body>" + body + "</body></html>";
    }
}
