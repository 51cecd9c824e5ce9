/*
 * Keeps the policy records and a per-username set of the policy numbers added by enquiries; Orders
 * reads them through the held field that routes sets. Each route first asks Accounts.refusal and
 * returns that reply when it is not null. A matching enquiry records the number, and then added
 * lists the user's cards of the same expiry state with the found card's index. expired reads
 * dd/MM/yyyy against today's date and counts a date it cannot parse as not expired.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import stubs.server.StandInServer.Call;
import stubs.server.StandInServer.Reply;

/**
 * Stand-in server part: the insurer's policy records (policies.json, invented values) as "my
 * policy" sees them. A record is the signed-in user's when it insures the user's citizen id or when
 * the user added it by an enquiry (by name and ID card, or by policy number and ID card). The
 * user's list (Orders' userprofile/policy) takes these with the bought ones; here are the
 * enquiries, a policy's detail and claims, and the contact request of a failed enquiry (answered,
 * not kept: the insurer's staff take it from there).
 */
final class Policies {

    private static final String M = "/mobileAPI-3.1/";

    private final Accounts accounts;
    private final JsonArray records;
    /** Policy numbers each user (by username) added by an enquiry. */
    private final Map<String, Set<String>> added = new ConcurrentHashMap<>();

    Policies(JsonObject data, Accounts accounts) {
        this.records = data.getAsJsonArray("policies");
        this.accounts = accounts;
    }

    void routes(StandInServer s) {
        s.orders.held = this;
        s.route("GET", M + "{locale}/userprofile/policy/enquiry/customer", this::byCustomer);
        s.route("GET", M + "{locale}/userprofile/policy/enquiry/policyNo", this::byPolicyNo);
        s.route("GET", M + "{locale}/userprofile/policy/{policyNo}", this::detail);
        s.route("GET", M + "{locale}/userprofile/policy/{policyNo}/claim", this::claims);
        s.route("POST", M + "{locale}/userProfile/contactUs", this::contactUs);
    }

    /** Adds the user's records of the given state (expired or not) to a list, as list cards. */
    void addTo(JsonArray out, JsonObject user, boolean inactive) {
        for (JsonElement e : records) {
            JsonObject p = e.getAsJsonObject();
            if (user != null && holds(user, p) && expired(Accounts.str(p, "expiryDate")) == inactive) {
                out.add(card(p));
            }
        }
    }

    private boolean holds(JsonObject user, JsonObject p) {
        String citizenId = Accounts.str(user, "citizenId");
        Set<String> mine = added.get(Accounts.str(user, "username"));
        return (citizenId != null && citizenId.equals(Accounts.str(p, "citizenId")))
                || (mine != null && mine.contains(Accounts.str(p, "policyNo")));
    }

    /** A record without its coverage and claims, as the list and the enquiries give it. */
    private static JsonObject card(JsonObject p) {
        JsonObject c = p.deepCopy();
        c.remove("coverage");
        c.remove("claims");
        return c;
    }

    private JsonObject record(String policyNo) {
        for (JsonElement e : records) {
            if (e.getAsJsonObject().get("policyNo").getAsString().equals(policyNo)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean same(String a, String b) {
        return a != null && b != null && a.trim().equalsIgnoreCase(b.trim());
    }

    /** The policies insuring the given person (citizen id, first and last name) become the user's. */
    private Reply byCustomer(Call call) {
        Reply refused = accounts.refusal(call);
        if (refused != null) {
            return refused;
        }
        JsonObject found = null;
        for (JsonElement e : records) {
            JsonObject p = e.getAsJsonObject();
            if (same(call.query("citizenId"), Accounts.str(p, "citizenId"))
                    && same(call.query("firstname"), Accounts.str(p, "firstName"))
                    && same(call.query("lastname"), Accounts.str(p, "lastName"))) {
                add(call, p);
                found = found == null ? p : found;
            }
        }
        return found == null ? notFound() : added(call, found);
    }

    /**
     * The policy of the number becomes the user's when the ID card is the insured's; "300" asks
     * for the ID card again when it is not.
     */
    private Reply byPolicyNo(Call call) {
        Reply refused = accounts.refusal(call);
        if (refused != null) {
            return refused;
        }
        String number = call.query("policyNo");
        JsonObject p = record(number == null ? "" : number.replace("-", "").trim());
        if (p == null) {
            return notFound();
        }
        if (!same(call.query("citizenId"), Accounts.str(p, "citizenId"))) {
            return Reply.ok(result("300", "The ID card number does not match the policy"));
        }
        add(call, p);
        return added(call, p);
    }

    private void add(Call call, JsonObject p) {
        added.computeIfAbsent(Accounts.str(accounts.signedIn(call), "username"), k -> ConcurrentHashMap.newKeySet())
                .add(Accounts.str(p, "policyNo"));
    }

    /** The user's cards of the found policy's state, the found one's index marked. */
    private Reply added(Call call, JsonObject found) {
        boolean inactive = expired(Accounts.str(found, "expiryDate"));
        JsonArray cards = new JsonArray();
        addTo(cards, accounts.signedIn(call), inactive);
        int index = 0;
        for (int i = 0; i < cards.size(); i++) {
            if (Accounts.str(cards.get(i).getAsJsonObject(), "policyNo").equals(Accounts.str(found, "policyNo"))) {
                index = i;
            }
        }
        JsonObject o = result("200", "Success");
        o.addProperty("status", inactive ? "inactive" : "active");
        o.addProperty("selectedIndex", String.valueOf(index));
        o.add("policies", cards);
        return Reply.ok(o);
    }

    private static Reply notFound() {
        return Reply.ok(result("404", "No policy was found"));
    }

    private static JsonObject result(String code, String desc) {
        JsonObject o = new JsonObject();
        o.addProperty("responseCode", code);
        o.addProperty("responseDesc", desc);
        return o;
    }

    /** The user's policy of the number, or null. */
    private JsonObject held(Call call) {
        JsonObject user = accounts.signedIn(call);
        JsonObject p = record(call.param(1));
        return user == null || p == null || !holds(user, p) ? null : p;
    }

    private Reply detail(Call call) {
        Reply refused = accounts.refusal(call);
        if (refused != null) {
            return refused;
        }
        JsonObject p = held(call);
        if (p == null) {
            return Reply.error(404, "not_found", "No such policy of the user");
        }
        JsonObject policy = p.deepCopy();
        policy.remove("claims");
        JsonObject o = new JsonObject();
        o.add("policy", policy);
        return Reply.ok(o);
    }

    private Reply claims(Call call) {
        Reply refused = accounts.refusal(call);
        if (refused != null) {
            return refused;
        }
        JsonObject p = held(call);
        if (p == null) {
            return Reply.error(404, "not_found", "No such policy of the user");
        }
        JsonObject o = new JsonObject();
        o.add("claims", p.get("claims"));
        return Reply.ok(o);
    }

    private Reply contactUs(Call call) {
        Reply refused = accounts.refusal(call);
        if (refused != null) {
            return refused;
        }
        return new Reply(200, new byte[0], "application/json");
    }

    private static boolean expired(String date) {
        try {
            return LocalDate.parse(date, DateTimeFormatter.ofPattern("dd/MM/yyyy")).isBefore(LocalDate.now());
        } catch (RuntimeException e) {
            return false;
        }
    }
}
