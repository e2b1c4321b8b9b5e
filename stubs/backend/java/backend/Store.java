/*
 * Stand-in for the operator's backend, for running and testing the app on this machine.
 * This file: what the stand-in keeps in memory from the requests it gets: PIN challenges, users
 * with their sign-ins, cards, sub-users and account, orders, tickets and mailed receipts.
 */
package backend;

import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The records, kept until the stand-in stops. Callers hold the Backend's lock while they read or
 * change them.
 */
final class Store {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";

    /**
     * A PIN sent (here: written to the log) to a number, waiting for its verification.
     */
    static final class Challenge {
        String id;
        String countryCode;
        String number;
        String pin;
    }

    static final class User {
        int id;
        String countryCode;
        String number;
        /**
         * "countryCode__number", the form the app keeps as its user name.
         */
        String username;
        /**
         * One password per sign-in: each one stands for the device that signed in with it.
         */
        final Set<String> passwords = new LinkedHashSet<>();
        String email = "";
        boolean autoReceipt;
        int acceptedTermsVersion;
        String pushToken;
        String pushServiceProvider;
        /**
         * Token in the address of the add-card page, which the app opens in a web view without
         * credentials.
         */
        String webToken;
        /**
         * The user whose account this user pays from, once an invitation was accepted.
         */
        User parent;
        final List<Card> cards = new ArrayList<>();
        final List<SubUser> subUsers = new ArrayList<>();
        double balance;

        String fullNumber() {
            return "+" + countryCode + " " + number;
        }
    }

    static final class Card {
        String id;
        String mask;
        String name = "";
        String issuer;
        Instant expiry;
    }

    /**
     * An invitation from a user to another number to pay from the user's account.
     */
    static final class SubUser {
        String id;
        String countryCode;
        String number;
        String name;
        String status;
        /**
         * Token in the address of the invitation page, which stands in for the SMS sent.
         */
        String token;
        /**
         * The invited user, once the invitation was accepted.
         */
        User user;
    }

    static final class Element {
        String typeId;
        int quantity;
        /**
         * Price of one ticket after the type's discount.
         */
        double unitPrice;
    }

    static final class Order {
        String id;
        /**
         * "ticket" or "refill".
         */
        String kind;
        User user;
        /**
         * The device that ordered, which will own the ticket.
         */
        String device;
        String channelId;
        String channelType;
        Card card;
        String categoryId;
        final List<Element> elements = new ArrayList<>();
        String fromId;
        String toId;
        int zones;
        double amount;
        String callbackUrl;
        Instant created;
        boolean paid;
        Instant paidAt;
        /**
         * Id the ticket gets when the order is paid; 0 for refills.
         */
        int ticketId;
        /**
         * The account a refill adds to.
         */
        User account;
    }

    static final class Ticket {
        int id;
        Order order;
        /**
         * The user whose list holds the ticket: the buyer, or the number it was sent to.
         */
        User owner;
        /**
         * Null while a sent ticket waits for its receiver to activate it.
         */
        String ownerDevice;
        int moves;
        Instant validFrom;
        Instant validTo;
    }

    static final class Receipt {
        int ticketId;
        String username;
        String email;
        Instant time;
    }

    final Map<String, Challenge> challenges = new LinkedHashMap<>();
    /**
     * The last PIN made for each "countryCode__number".
     */
    final Map<String, String> lastPins = new LinkedHashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<Integer, Ticket> tickets = new LinkedHashMap<>();
    final List<Receipt> receipts = new ArrayList<>();
    Order lastOrder;

    private int nextUserId = 1;
    private int nextTicketId = 1001;
    private int nextCardId = 1;
    private int nextSubUserId = 1;

    User user(String countryCode, String number) {
        return users.get(countryCode + "__" + number);
    }

    User addUser(String countryCode, String number) {
        User user = new User();
        user.id = nextUserId++;
        user.countryCode = countryCode;
        user.number = number;
        user.username = countryCode + "__" + number;
        user.webToken = token(24);
        users.put(user.username, user);
        return user;
    }

    int newTicketId() {
        return nextTicketId++;
    }

    String newCardId() {
        return String.valueOf(nextCardId++);
    }

    String newSubUserId() {
        return String.valueOf(nextSubUserId++);
    }

    User userOfWebToken(String webToken) {
        for (User user : users.values()) {
            if (user.webToken.equals(webToken)) {
                return user;
            }
        }
        return null;
    }

    static String token(int length) {
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < length; i++) {
            token.append(LETTERS.charAt(RANDOM.nextInt(LETTERS.length())));
        }
        return token.toString();
    }

    static String pin() {
        return String.format("%04d", RANDOM.nextInt(10000));
    }
}
