package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.server.StandInServer.Call;
import stubs.server.StandInServer.Reply;

/**
 * Stand-in server part: orders opened by payment/new and their payment state, as the 2C2P gateway
 * reports it through payment/status and its payment page; the policies that confirm-buy records
 * for an order, and the signed-in user's list of them and of those due for renewal. An order is unpaid until markPaid (a test's own call) says
 * otherwise; no HTTP request sets it.
 */
final class Orders {

    private static final String M = "/mobileAPI-3.1/";

    private static final class Order {
        volatile boolean paid;
        /** The policy bought with this order by confirm-buy, if any. */
        volatile JsonObject policy;
    }

    /** Where each product's confirm-buy body keeps the product part, and the product type. */
    private static final String[][] PRODUCTS = {
            {M + "paInsure/{locale}/confirmBuy", "pa", "PA"},
            {M + "travelInsure/{locale}/confirmBuy", "travel", "TA"},
            {M + "fireInsure/{locale}/confirmBuy", "fire", "FR"},
            {"/tipinsuranceAPI-3.1/motorInsure/{locale}/confirmBuy", "motor", "MO"}};

    private final Accounts accounts;
    /** The insurer's policy records the user holds (Policies), listed with the bought ones. */
    Policies held;
    private final Map<String, Order> orders = new ConcurrentHashMap<>();
    private final AtomicInteger next = new AtomicInteger(1);
    private final AtomicInteger nextPolicy = new AtomicInteger(1);

    Orders(Accounts accounts) {
        this.accounts = accounts;
    }

    void routes(StandInServer s) {
        for (String root : new String[]{M, "/tipinsuranceAPI-3.1/"}) {
            s.route("GET", root + "payment/new", this::newOrder);
            s.route("POST", root + "payment/status", this::status);
        }
        s.route("GET", "/tip/api/payment", this::paymentPage);
        for (String[] product : PRODUCTS) {
            s.route("POST", product[0], call -> confirmBuy(call, product[1], product[2]));
        }
        s.route("GET", M + "{locale}/userprofile/policy", this::policies);
        s.route("GET", M + "{locale}/userprofile/policy/summary", this::summary);
        s.route("GET", M + "{locale}/renewal", this::renewals);
    }

    private Reply newOrder(Call call) {
        String id = "TX" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE)
                + String.format("%06d", next.getAndIncrement());
        orders.put(id, new Order());
        JsonObject o = new JsonObject();
        o.addProperty("transactionId", id);
        return Reply.ok(o);
    }

    private Reply status(Call call) {
        Order order = orders.get(Accounts.str(call.json(), "orderId"));
        JsonObject o = new JsonObject();
        o.addProperty("paymentStatus", order != null && order.paid ? "Y" : "N");
        if (order != null && order.paid && order.policy != null) {
            o.addProperty("policyNumber", Accounts.str(order.policy, "policyNo"));
            o.addProperty("policyNumber2", Accounts.str(order.policy, "policyNo2"));
        }
        return Reply.ok(o);
    }

    /**
     * The gateway's payment page the app opens in a web view: it shows the order and its state.
     * Paying happens outside (markPaid), so the page only tells what the gateway knows.
     */
    private Reply paymentPage(Call call) {
        String id = String.valueOf(call.query("order_id"));
        Order order = orders.get(id);
        String state = order == null ? "unknown order" : order.paid ? "paid" : "awaiting payment";
        String html = "<html><body><h1>Payment</h1><p>Order " + escape(id) + ": "
                + escape(call.query("description")) + ", " + escape(call.query("amount")) + " THB</p><p>"
                + state + "</p></body></html>";
        return new Reply(200, html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    private static String escape(String s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** An order under a transaction id another part issued (a bill or a renewal), unpaid. */
    void open(String id) {
        orders.putIfAbsent(id, new Order());
    }

    boolean isPaid(String id) {
        Order order = orders.get(id);
        return order != null && order.paid;
    }

    void markPaid(String orderId) {
        Order order = orders.get(orderId);
        if (order == null) {
            throw new IllegalArgumentException("No order " + orderId);
        }
        order.paid = true;
    }

    /** The policy that confirm-buy recorded for an order, or null. */
    JsonObject policyOf(String orderId) {
        Order order = orders.get(orderId);
        return order == null ? null : order.policy;
    }

    // ------------------------- policies ------------------------- //

    /** The policy confirm-buy recorded for an order, once the order is paid; else null. */
    JsonObject paidPolicy(String orderId) {
        Order order = orderId == null ? null : orders.get(orderId);
        return order != null && order.paid ? order.policy : null;
    }

    /**
     * Confirm-buy of any product: records the policy of the order (transactionId from payment/new),
     * for the signed-in buyer if a token comes. The policy counts once the order is paid.
     */
    private Reply confirmBuy(Call call, String part, String productType) {
        JsonObject body = call.json();
        String id = Accounts.str(body, "transactionId");
        Order order = id == null ? null : orders.get(id);
        JsonObject o = new JsonObject();
        o.addProperty("transactionId", id);
        if (order == null) {
            o.addProperty("responseCode", "500");
            o.addProperty("responseDesc", "No order " + id);
            return Reply.ok(o);
        }
        JsonObject product = body.has(part) && body.get(part).isJsonObject() ? body.getAsJsonObject(part) : new JsonObject();
        JsonObject assured = body.has("assuredDetail") && body.get("assuredDetail").isJsonObject()
                ? body.getAsJsonObject("assuredDetail") : new JsonObject();
        JsonObject buyer = accounts.signedIn(call);
        JsonObject policy = new JsonObject();
        policy.addProperty("policyNo", productType + String.format("%08d", nextPolicy.getAndIncrement()));
        policy.addProperty("productType", productType);
        policy.addProperty("packageType", first(product, "productName", "typeName", "subClass"));
        policy.addProperty("subClass", Accounts.str(product, "subClass"));
        policy.addProperty("effectiveDate", first(product, "effectiveDate", "effecttiveDate", "dateDeparture"));
        policy.addProperty("expiryDate", first(product, "expiryDate", "dateReturn"));
        policy.addProperty("sumInsured", first(product, "sumInsureAmount", "buildingInsurePremium", "furnisherInsurePremium"));
        policy.addProperty("premium", first(product, "insurePremium"));
        policy.addProperty("carBrand", Accounts.str(product, "brandName"));
        policy.addProperty("carLicenseNo", Accounts.str(product, "licenseNumber"));
        policy.addProperty("title", Accounts.str(assured, "title"));
        policy.addProperty("firstName", Accounts.str(assured, "firstName"));
        policy.addProperty("lastName", Accounts.str(assured, "lastName"));
        policy.addProperty("citizenId", Accounts.str(assured, "citizenId"));
        if ("Y".equals(Accounts.str(product, "includedMocFlag"))) {
            policy.addProperty("policyNo2", "MOC" + String.format("%07d", nextPolicy.getAndIncrement()));
        }
        policy.addProperty("owner", buyer == null ? null : Accounts.str(buyer, "username"));
        policy.addProperty("activeFlag", true);
        policy.addProperty("cancelFlag", false);
        order.policy = policy;
        o.addProperty("responseCode", "200");
        o.addProperty("responseDesc", "Success");
        o.addProperty("policyNumber", Accounts.str(policy, "policyNo"));
        o.addProperty("sumInsured", Accounts.str(policy, "sumInsured"));
        return Reply.ok(o);
    }

    /** The details sent after a fast-track payment, kept on the paid order's policy. */
    boolean addDetail(String orderId, JsonObject body) {
        JsonObject policy = paidPolicy(orderId);
        if (policy == null) {
            return false;
        }
        JsonObject motor = body.has("motor") && body.get("motor").isJsonObject() ? body.getAsJsonObject("motor") : new JsonObject();
        JsonObject assured = body.has("assuredDetail") && body.get("assuredDetail").isJsonObject()
                ? body.getAsJsonObject("assuredDetail") : new JsonObject();
        policy.addProperty("carLicenseNo", Accounts.str(motor, "licenseNumber"));
        for (String key : new String[]{"title", "firstName", "lastName", "citizenId"}) {
            policy.addProperty(key, Accounts.str(assured, key));
        }
        return true;
    }

    private static String first(JsonObject o, String... keys) {
        for (String key : keys) {
            String value = Accounts.str(o, key);
            if (value != null && !value.isEmpty()) {
                return value;
            }
        }
        return null;
    }

    /**
     * The signed-in user's paid policies (bought while signed in, or insuring the user's citizen
     * id); status "inactive" asks for the ones whose expiry date (dd/MM/yyyy) has passed.
     */
    private Reply policies(Call call) {
        Reply refused = accounts.refusal(call);
        if (refused != null) {
            return refused;
        }
        boolean inactive = "inactive".equalsIgnoreCase(call.query("status"));
        JsonObject o = new JsonObject();
        o.addProperty("responseCode", "200");
        o.addProperty("responseDesc", "Success");
        o.addProperty("status", inactive ? "inactive" : "active");
        o.add("policies", policiesOf(accounts.signedIn(call), inactive));
        return Reply.ok(o);
    }

    /** How many active policies the signed-in user has. */
    private Reply summary(Call call) {
        Reply refused = accounts.refusal(call);
        if (refused != null) {
            return refused;
        }
        JsonObject o = new JsonObject();
        o.addProperty("policies", policiesOf(accounts.signedIn(call), false).size());
        return Reply.ok(o);
    }

    private JsonArray policiesOf(JsonObject user, boolean inactive) {
        JsonArray out = new JsonArray();
        for (Order order : orders.values()) {
            JsonObject p = order.policy;
            if (!order.paid || p == null || user == null) {
                continue;
            }
            String citizenId = Accounts.str(user, "citizenId");
            boolean mine = Accounts.str(user, "username").equals(Accounts.str(p, "owner"))
                    || (citizenId != null && citizenId.equals(Accounts.str(p, "citizenId")));
            if (mine && expired(Accounts.str(p, "expiryDate")) == inactive) {
                JsonObject copy = p.deepCopy();
                copy.remove("owner");
                out.add(copy);
            }
        }
        if (held != null) {
            held.addTo(out, user, inactive);
        }
        return out;
    }

    /** The signed-in user's paid policies that expire within 90 days, grouped by expiry date. */
    private Reply renewals(Call call) {
        Reply refused = accounts.refusal(call);
        if (refused != null) {
            return refused;
        }
        JsonObject user = accounts.signedIn(call);
        Map<LocalDate, JsonArray> byDate = new TreeMap<>();
        for (Order order : orders.values()) {
            JsonObject p = order.policy;
            LocalDate expiry = p == null || !order.paid || user == null ? null : date(Accounts.str(p, "expiryDate"));
            if (expiry == null || !Accounts.str(user, "username").equals(Accounts.str(p, "owner"))
                    || expiry.isBefore(LocalDate.now()) || expiry.isAfter(LocalDate.now().plusDays(90))) {
                continue;
            }
            JsonObject r = new JsonObject();
            for (String key : new String[]{"carLicenseNo", "citizenId", "effectiveDate", "expiryDate", "packageType"}) {
                r.addProperty(key, Accounts.str(p, key));
            }
            r.addProperty("policyNumber", Accounts.str(p, "policyNo"));
            r.addProperty("activeAck", false);
            byDate.computeIfAbsent(expiry, k -> new JsonArray()).add(r);
        }
        JsonArray renewals = new JsonArray();
        for (Map.Entry<LocalDate, JsonArray> e : byDate.entrySet()) {
            JsonObject d = new JsonObject();
            d.addProperty("renewalDate", e.getKey().format(DateTimeFormatter.ofPattern("dd/MM/yyyy")));
            d.add("renewal", e.getValue());
            renewals.add(d);
        }
        JsonObject o = new JsonObject();
        o.addProperty("resultCode", "200");
        o.addProperty("resultDesc", "Success");
        o.add("renewals", renewals);
        return Reply.ok(o);
    }

    /** A dd/MM/yyyy date (Buddhist years turned to AD), or null. */
    private static LocalDate date(String text) {
        try {
            LocalDate d = LocalDate.parse(text, DateTimeFormatter.ofPattern("dd/MM/yyyy"));
            return d.getYear() > 2400 ? d.minusYears(543) : d;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static boolean expired(String date) {
        LocalDate d = date(date);
        return d != null && d.isBefore(LocalDate.now());
    }
}
