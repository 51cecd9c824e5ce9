/*
 * Reads its bills, addresses, history and renewals from the JSON given to the constructor.
 * Handlers mostly answer with a resultCode string such as "200", "300" or "500" inside a normal
 * reply; HTTP errors come only from the sign-in check of the two history calls and from the
 * renewal detail route. Payment state lives in Orders: confirmBuy and confirmBuyRenewal open an
 * order, and billPolicy and renewedPolicy return a policy only once Orders reports that order
 * paid. Renewal transaction ids come from a counter formatted as "RN" plus ten digits, so the
 * first is RN0000000001, and renewalOrders maps each one back to its policy number.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stubs.server.StandInServer.Call;
import stubs.server.StandInServer.Reply;

/**
 * Stand-in server part: bills paid by reference number or scanned code (paybill lookup, e-mail,
 * confirm-buy, the words and the policy shown after payment), the payment history, the billing
 * address of a bill or renewal, and policy renewal (search, confirm, confirm-buy, the new policy).
 * Bills, history, addresses and renewable policies come from bills.json (invented values). A bill
 * or renewal confirmed for payment opens an order in {@link Orders} under its transaction id; it
 * stays unpaid until a test's own markPaid call.
 */
final class Bills {

    private static final String M = "/mobileAPI-3.1/";

    private final JsonObject bills;
    private final JsonObject addresses;
    private final JsonArray history;
    private final JsonArray renewals;
    private final Orders orders;
    private final Accounts accounts;
    /** Renewal transaction id → policy number renewed by it. */
    private final Map<String, String> renewalOrders = new ConcurrentHashMap<>();
    private int nextRenewal = 1;

    Bills(JsonObject data, Orders orders, Accounts accounts) {
        this.bills = data.getAsJsonObject("bills");
        this.addresses = data.getAsJsonObject("addressContacts");
        this.history = data.getAsJsonArray("history");
        this.renewals = data.getAsJsonArray("renewals");
        this.orders = orders;
        this.accounts = accounts;
    }

    void routes(StandInServer s) {
        s.route("GET", M + "{locale}/paybill/{policyNo}", this::paybill);
        s.route("POST", M + "paybill/email/{transactionId}", call -> result("200", "Success"));
        s.route("POST", M + "{locale}/paybill/confirmBuy/{transactionId}", this::confirmBuy);
        s.route("GET", M + "{locale}/paybill/{transactionId}/word", call -> word("Your payment for bill "
                + call.param(1) + " has been received."));
        s.route("GET", M + "{locale}/paybill/{transactionId}/newpolicy", this::billPolicy);
        s.route("GET", M + "{locale}/history/paybill", this::history);
        s.route("GET", M + "{locale}/history/paybill/detail/{transactionId}", this::historyDetail);
        s.route("GET", M + "addressContact2/{locale}/{type}", this::address);
        s.route("POST", M + "addressContact/update/{transactionID}", call -> result("200", "Success"));
        s.route("POST", M + "{locale}/renewal/enquiry", this::enquiry);
        s.route("POST", M + "{locale}/renewal/{policyNo}/confirm", this::confirmRenewal);
        // The renewal's detail: the app takes any HTTP success for one, so a policy with none is refused.
        s.route("GET", M + "{locale}/renewal/{policyNo}", call -> renewable(call.param(1)) == null
                ? Reply.error(404, "not_found", "Policy " + call.param(1) + " has no renewal.") : confirmRenewal(call));
        s.route("POST", M + "{locale}/renewal/{policyNo}/confirmbuy", this::confirmBuyRenewal);
        s.route("GET", M + "{locale}/renewal/{policyNo}/newpolicy2", this::renewedPolicy);
        s.route("GET", M + "{locale}/renewal/{policyNo}/word", call -> word("Your policy "
                + call.param(1) + " has been renewed."));
    }

    private static Reply result(String code, String desc) {
        JsonObject o = new JsonObject();
        o.addProperty("resultCode", code);
        o.addProperty("resultDesc", desc);
        return Reply.ok(o);
    }

    private static Reply word(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("word", text);
        return Reply.ok(o);
    }

    private JsonObject bill(String reference) {
        JsonElement b = bills.get(reference);
        return b == null ? null : b.getAsJsonObject();
    }

    /** The bill whose transaction id is given, or null. */
    private JsonObject billOfTransaction(String transactionId) {
        for (Map.Entry<String, JsonElement> e : bills.entrySet()) {
            JsonObject b = e.getValue().getAsJsonObject();
            if (transactionId.equals(Accounts.str(b.getAsJsonObject("paybill"), "transactionId"))) {
                return b;
            }
        }
        return null;
    }

    /** A bill by its reference (policy) number; "500" with a message when there is none. */
    private Reply paybill(Call call) {
        JsonObject b = bill(call.param(1));
        if (b == null) {
            return result("500", "No bill was found for reference number " + call.param(1) + ".");
        }
        JsonObject o = new JsonObject();
        o.addProperty("resultCode", "200");
        o.addProperty("resultDesc", "Success");
        o.add("paybills", b.getAsJsonObject("paybill"));
        return Reply.ok(o);
    }

    /** Confirms a bill for payment: its order is opened at the gateway, unpaid. */
    private Reply confirmBuy(Call call) {
        String id = call.param(1);
        JsonObject b = billOfTransaction(id);
        if (b == null) {
            return result("500", "No bill with transaction " + id + ".");
        }
        orders.open(id);
        JsonObject o = new JsonObject();
        o.addProperty("resultCode", "200");
        o.addProperty("resultDesc", "Success");
        o.addProperty("transactionId", id);
        o.addProperty("email", call.query("email"));
        return Reply.ok(o);
    }

    /** The policy card of a paid bill (none while unpaid). */
    private Reply billPolicy(Call call) {
        JsonObject b = billOfTransaction(call.param(1));
        JsonArray cards = new JsonArray();
        if (b != null && orders.isPaid(call.param(1))) {
            cards.add(b.getAsJsonObject("policy"));
        }
        JsonObject o = new JsonObject();
        o.addProperty("resultCode", "200");
        o.add("policyCards", cards);
        return Reply.ok(o);
    }

    /** The signed-in user's payments, by date and application type. */
    private Reply history(Call call) {
        Reply refused = accounts.refusal(call);
        if (refused != null) {
            return refused;
        }
        Map<String, Map<String, JsonArray>> byDate = new LinkedHashMap<>();
        for (JsonElement e : history) {
            JsonObject h = e.getAsJsonObject();
            byDate.computeIfAbsent(Accounts.str(h, "historyDate"), k -> new LinkedHashMap<>())
                    .computeIfAbsent(Accounts.str(h, "applicationType"), k -> new JsonArray())
                    .add(h.getAsJsonObject("history"));
        }
        JsonArray dates = new JsonArray();
        for (Map.Entry<String, Map<String, JsonArray>> d : byDate.entrySet()) {
            JsonArray types = new JsonArray();
            for (Map.Entry<String, JsonArray> t : d.getValue().entrySet()) {
                JsonObject type = new JsonObject();
                type.addProperty("applicationType", t.getKey());
                type.add("history", t.getValue());
                types.add(type);
            }
            JsonObject date = new JsonObject();
            date.addProperty("historyDate", d.getKey());
            date.add("historyApplicationType", types);
            dates.add(date);
        }
        JsonObject o = new JsonObject();
        o.addProperty("resultCode", "200");
        o.addProperty("resultDesc", dates.size() == 0 ? "You have no payments yet." : "Success");
        o.add("history", dates);
        return Reply.ok(o);
    }

    private Reply historyDetail(Call call) {
        Reply refused = accounts.refusal(call);
        if (refused != null) {
            return refused;
        }
        for (JsonElement e : history) {
            JsonObject h = e.getAsJsonObject();
            if (call.param(1).equals(Accounts.str(h.getAsJsonObject("history"), "transactionId"))) {
                JsonArray details = new JsonArray();
                details.add(h.getAsJsonObject("detail"));
                JsonObject o = new JsonObject();
                o.addProperty("resultCode", "200");
                o.addProperty("resultDesc", "Success");
                o.add("historyDetail", details);
                return Reply.ok(o);
            }
        }
        return result("500", "No payment " + call.param(1) + ".");
    }

    /** The billing addresses of a bill (policyNo = its first invoice) or a renewal (its policy). */
    private Reply address(Call call) {
        JsonElement list = addresses.get(String.valueOf(call.query("policyNo")));
        JsonObject o = new JsonObject();
        o.add("addressContact", list == null ? new JsonArray() : list);
        return Reply.ok(o);
    }

    // ------------------------- renewal ------------------------- //

    private JsonObject renewable(String policyNo) {
        for (JsonElement e : renewals) {
            if (e.getAsJsonObject().get("policyNo").getAsString().equals(policyNo)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean given(String s) {
        return s != null && !s.trim().isEmpty();
    }

    /** Renewable policies matching the policy number, or the licence and its province, (and the id). */
    private Reply enquiry(Call call) {
        String policyNo = call.query("policyNo");
        String licenseNo = call.query("licenseNo");
        String province = call.query("licenseProvince");
        String citizenId = call.query("citizenId");
        Map<String, JsonArray> byDate = new LinkedHashMap<>();
        for (JsonElement e : renewals) {
            JsonObject r = e.getAsJsonObject();
            boolean match = given(policyNo) ? policyNo.trim().equals(Accounts.str(r, "policyNo"))
                    : given(licenseNo) && licenseNo.trim().equalsIgnoreCase(Accounts.str(r, "licenseNo"))
                    && String.valueOf(province).trim().equals(Accounts.str(r, "licenseProvince"));
            if (match && (!given(citizenId) || citizenId.trim().equals(Accounts.str(r, "citizenId")))) {
                JsonObject n = new JsonObject();
                n.addProperty("policyNumber", Accounts.str(r, "policyNo"));
                n.addProperty("packageType", Accounts.str(r, "packageType"));
                n.addProperty("effectiveDate", Accounts.str(r, "effectiveDate"));
                n.addProperty("expiryDate", Accounts.str(r, "expiryDate"));
                n.addProperty("carLicenseNo", Accounts.str(r, "carLicenseNo"));
                n.addProperty("citizenId", Accounts.str(r, "citizenId"));
                n.addProperty("activeAck", false);
                byDate.computeIfAbsent(Accounts.str(r, "renewalDate"), k -> new JsonArray()).add(n);
            }
        }
        if (byDate.isEmpty()) {
            return result("300", "No policy due for renewal matches what you entered.");
        }
        JsonArray dates = new JsonArray();
        for (Map.Entry<String, JsonArray> d : byDate.entrySet()) {
            JsonObject date = new JsonObject();
            date.addProperty("renewalDate", d.getKey());
            date.add("renewal", d.getValue());
            dates.add(date);
        }
        JsonObject o = new JsonObject();
        o.addProperty("resultCode", "200");
        o.addProperty("resultDesc", "Success");
        o.add("renewals", dates);
        return Reply.ok(o);
    }

    /** The policy offered for renewal (its quotation), as confirm and the detail call return it. */
    private Reply confirmRenewal(Call call) {
        JsonObject r = renewable(call.param(1));
        if (r == null) {
            return result("300", "Policy " + call.param(1) + " cannot be renewed online.");
        }
        JsonObject policy = r.deepCopy();
        for (String key : new String[]{"licenseNo", "licenseProvince", "renewalDate"}) {
            policy.remove(key);
        }
        JsonObject o = new JsonObject();
        o.addProperty("resultCode", "200");
        o.addProperty("resultDesc", "Success");
        o.add("renewal", policy);
        return Reply.ok(o);
    }

    /** Confirms the renewal for payment: an order is opened at the gateway, unpaid. */
    private Reply confirmBuyRenewal(Call call) {
        JsonObject r = renewable(call.param(1));
        if (r == null) {
            return result("300", "Policy " + call.param(1) + " cannot be renewed online.");
        }
        String id;
        synchronized (this) {
            id = String.format("RN%010d", nextRenewal++);
        }
        orders.open(id);
        renewalOrders.put(id, call.param(1));
        JsonObject o = new JsonObject();
        o.addProperty("resultCode", "200");
        o.addProperty("resultDesc", "Success");
        o.addProperty("transactionId", id);
        o.addProperty("email", given(call.query("email")) ? call.query("email") : Accounts.str(r, "email"));
        return Reply.ok(o);
    }

    /** The renewed policy once its renewal order is paid: the next year of the old one. */
    private Reply renewedPolicy(Call call) {
        JsonObject r = renewable(call.param(1));
        JsonArray list = new JsonArray();
        for (Map.Entry<String, String> e : renewalOrders.entrySet()) {
            if (r != null && e.getValue().equals(call.param(1)) && orders.isPaid(e.getKey())) {
                JsonObject p = r.deepCopy();
                p.addProperty("policyNo", call.param(1).replaceAll("-\\d\\d-", "-" + nextYear(r) + "-"));
                String expiry = Accounts.str(r, "expiryDate");
                p.addProperty("effectiveDate", expiry);
                p.addProperty("expiryDate", expiry.substring(0, 6) + (Integer.parseInt(expiry.substring(6)) + 1));
                list.add(p);
                break;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("resultCode", "200");
        o.add("renewal", list);
        return Reply.ok(o);
    }

    private static String nextYear(JsonObject r) {
        String expiry = Accounts.str(r, "expiryDate");
        return expiry.substring(expiry.length() - 2);
    }
}
