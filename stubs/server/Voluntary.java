package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.server.StandInServer.Call;
import stubs.server.StandInServer.Reply;

import static stubs.server.Accounts.str;

/**
 * Stand-in server part: the voluntary car insurance calls (usage types and engine classes of a car,
 * the packages and their premiums by sum insured, extra service and named drivers, coverages,
 * the compulsory add-on price, call-back requests, the claim check, the detail filling after a
 * fast-track payment and the staff inspection request). Its invented values are in voluntary.json.
 * Net premium = package net × engine-class factor + sum insured × step + extra service, less the
 * named-driver discount; stamp duty and VAT are added as Rates does.
 */
final class Voluntary {

    private static final String T = "/tipinsuranceAPI-3.1/";
    private static final String M = "/mobileAPI-3.1/";

    private final JsonObject v;
    private final Orders orders;
    private final AtomicInteger calls = new AtomicInteger();

    Voluntary(JsonObject voluntary, Orders orders) {
        this.v = voluntary;
        this.orders = orders;
    }

    void routes(StandInServer s) {
        s.route("GET", T + "motorMasterdata/{locale}/carvoluntary/{carYear}", this::usages);
        s.route("GET", T + "motorMasterdata/{locale}/carover/{carYear}", this::engineClasses);
        s.route("POST", T + "motorInsure/{locale}/calpremium", this::quotation);
        s.route("GET", T + "motorInsure/sumInsure", this::sums);
        s.route("GET", T + "motorMasterdata/{locale}/extraService", this::extraService);
        s.route("POST", T + "motorInsure/premium", this::premium);
        s.route("POST", T + "coverage/{locale}/motor", this::coverage);
        s.route("POST", T + "MOV/{code}/contactUs", this::callBack);
        s.route("POST", M + "MO/V/contactUs", this::unlistedCar);
        s.route("GET", M + "motorMasterdata/checkclaim", this::checkClaim);
        s.route("POST", T + "motorInsure/{locale}/confirmBuy/addDetail", this::addDetail);
        s.route("GET", T + "motorInsure/adminSurvey", this::adminSurvey);
    }

    /** How many contact requests (call-back or unlisted car) the server has taken. */
    int contactRequests() {
        return calls.get();
    }

    private static String lang(String locale, JsonObject item) {
        return str(item, "EN".equalsIgnoreCase(locale) ? "en" : "th");
    }

    private JsonObject usage(String id) {
        for (JsonElement e : v.getAsJsonArray("usages")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject pack(String code) {
        for (JsonElement e : v.getAsJsonArray("packages")) {
            if (e.getAsJsonObject().get("productCode").getAsString().equals(code)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private Reply usages(Call call) {
        JsonArray out = new JsonArray();
        for (JsonElement e : v.getAsJsonArray("usages")) {
            JsonObject o = new JsonObject();
            o.addProperty("id", str(e.getAsJsonObject(), "id"));
            o.addProperty("label", lang(call.param(0), e.getAsJsonObject()));
            out.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("carvoluntary", out);
        return Reply.ok(o);
    }

    /** The engine classes of a usage type: label is the over flag ("Y" above the class limit). */
    private Reply engineClasses(Call call) {
        JsonObject usage = usage(String.valueOf(call.query("carVoluntary")));
        JsonArray out = new JsonArray();
        if (usage != null) {
            for (JsonElement e : usage.getAsJsonArray("over")) {
                JsonObject o = new JsonObject();
                o.addProperty("id", str(e.getAsJsonObject(), "id"));
                o.addProperty("label", str(e.getAsJsonObject(), "overFlag"));
                o.addProperty("desc", str(e.getAsJsonObject(), "desc"));
                out.add(o);
            }
        }
        JsonObject o = new JsonObject();
        o.add("carover", out);
        return Reply.ok(o);
    }

    private BigDecimal net(JsonObject pack, String overFlag) {
        JsonObject factors = v.getAsJsonObject("overFactor");
        BigDecimal factor = factors.has(String.valueOf(overFlag)) ? factors.get(overFlag).getAsBigDecimal() : BigDecimal.ONE;
        return pack.get("net").getAsBigDecimal().multiply(factor);
    }

    private static JsonObject withPremium(JsonObject pack, JsonObject premium) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"productCode", "productName", "extraserviceStatus", "driverStatus",
                "carinspectionStatus", "carlicenseConditionStatus"}) {
            o.addProperty(key, str(pack, key));
        }
        o.add("premium", premium);
        o.add("coverages", pack.get("coverages"));
        return o;
    }

    /**
     * The packages of a voluntary quotation (packageType V, at each package's lowest sum insured);
     * the compulsory add-on (packageType C) is the compulsory car's quotation (Car, registered first).
     */
    private Reply quotation(Call call) {
        JsonObject body = call.json();
        JsonArray out = new JsonArray();
        if (usage(String.valueOf(str(body, "carSubType"))) != null) {
            for (JsonElement e : v.getAsJsonArray("packages")) {
                JsonObject pack = e.getAsJsonObject();
                BigDecimal sum = pack.getAsJsonArray("sumInsure").get(0).getAsBigDecimal();
                BigDecimal net = net(pack, str(body, "isOverFlag")).add(sum.multiply(v.get("sumInsureStep").getAsBigDecimal()));
                out.add(withPremium(pack, Rates.premium(net)));
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("success", 1);
        o.addProperty("message", "Success");
        o.add("packages", out);
        return Reply.ok(o);
    }

    private Reply sums(Call call) {
        JsonObject pack = pack(String.valueOf(call.query("packageName")));
        JsonArray out = new JsonArray();
        if (pack != null) {
            for (JsonElement e : pack.getAsJsonArray("sumInsure")) {
                JsonObject o = new JsonObject();
                o.addProperty("id", e.getAsString());
                o.addProperty("label", String.format("%,d", e.getAsLong()));
                out.add(o);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("success", 1);
        o.addProperty("message", "Success");
        o.add("sumInsure", out);
        return Reply.ok(o);
    }

    private Reply extraService(Call call) {
        JsonArray out = new JsonArray();
        for (JsonElement e : v.getAsJsonArray("extraService")) {
            JsonObject o = new JsonObject();
            o.addProperty("id", str(e.getAsJsonObject(), "id"));
            o.addProperty("label", lang(call.param(0), e.getAsJsonObject()));
            out.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("extraService", out);
        return Reply.ok(o);
    }

    /**
     * The premium of one package with the chosen sum insured, extra service and named drivers;
     * resultCode "01" when the package has no such sum insured or does not cover the engine class.
     */
    private Reply premium(Call call) {
        JsonObject body = call.json();
        JsonObject pack = pack(String.valueOf(str(body, "motorType")));
        String sum = str(body, "sumInsure");
        JsonObject premium;
        boolean found = false;
        if (pack != null) {
            for (JsonElement e : pack.getAsJsonArray("sumInsure")) {
                found |= e.getAsString().equals(sum);
            }
            // a package may cover only some engine classes
            if (pack.has("overFlags")) {
                found &= pack.getAsJsonArray("overFlags").contains(new JsonPrimitive(String.valueOf(str(body, "isOverFlag"))));
            }
        }
        if (found) {
            BigDecimal net = net(pack, str(body, "isOverFlag")).add(new BigDecimal(sum).multiply(v.get("sumInsureStep").getAsBigDecimal()));
            for (JsonElement e : v.getAsJsonArray("extraService")) {
                if (str(e.getAsJsonObject(), "id").equals(str(body, "extraServiceFlag"))) {
                    net = net.add(e.getAsJsonObject().get("price").getAsBigDecimal());
                }
            }
            String driver = str(body, "driver1BirthDate");
            if (driver != null && !driver.isEmpty()) {
                net = net.multiply(BigDecimal.ONE.subtract(v.get("driverDiscount").getAsBigDecimal()));
            }
            premium = Rates.premium(net);
            premium.addProperty("resultCode", "00");
        } else {
            premium = new JsonObject();
            premium.addProperty("totalPremium", "0");
            premium.addProperty("resultCode", "01");
        }
        JsonObject o = new JsonObject();
        o.add("premium", premium);
        return Reply.ok(o);
    }

    private Reply coverage(Call call) {
        JsonObject pack = pack(String.valueOf(str(call.json(), "motorType")));
        JsonObject o = new JsonObject();
        o.addProperty("success", pack == null ? 0 : 1);
        o.addProperty("message", pack == null ? "No package" : "Success");
        o.add("coverages", pack == null ? new JsonArray() : pack.get("coverages"));
        return Reply.ok(o);
    }

    private Reply callBack(Call call) {
        JsonObject body = call.json();
        boolean ok = pack(call.param(0)) != null && str(body, "customerName") != null
                && str(body, "customerPhone") != null && str(body, "customerEmail") != null;
        if (ok) {
            calls.incrementAndGet();
        }
        JsonObject o = new JsonObject();
        o.addProperty("responseCode", ok ? "200" : "400");
        o.addProperty("responseDesc", ok ? "We will call you back." : "Name, phone, email and a known package are needed.");
        return Reply.ok(o);
    }

    /** A request about a car not in the lists: answered with a status only. */
    private Reply unlistedCar(Call call) {
        JsonObject body = call.json();
        if (str(body, "customerName") == null || str(body, "customerPhone") == null || str(body, "carBrandName") == null) {
            return Reply.error(400, "invalid_request", "Name, phone and the car are needed.");
        }
        calls.incrementAndGet();
        return new Reply(200, new byte[0], "application/json");
    }

    /** A car with an open claim (the chassis in voluntary.json) cannot be insured again. */
    private Reply checkClaim(Call call) {
        boolean claimed = v.has("claimedChassis") && v.get("claimedChassis").getAsString().equalsIgnoreCase(call.query("chassisNo"));
        JsonObject o = new JsonObject();
        o.addProperty("resultCode", claimed ? "400" : "200");
        o.addProperty("resultDesc", claimed ? "This car has an open claim." : "Success");
        return Reply.ok(o);
    }

    /** The details of a paid fast-track order: recorded on its policy. */
    private Reply addDetail(Call call) {
        JsonObject body = call.json();
        JsonObject o = new JsonObject();
        String id = str(body, "transactionId");
        boolean ok = orders.addDetail(id, body);
        o.addProperty("transactionId", id);
        o.addProperty("responseCode", ok ? "200" : "500");
        o.addProperty("responseDesc", ok ? "Success" : "No paid policy for " + id);
        return Reply.ok(o);
    }

    private Reply adminSurvey(Call call) {
        JsonObject o = new JsonObject();
        boolean ok = call.query("policyNumber") != null && call.query("orderId") != null;
        o.addProperty("responseCode", ok ? "200" : "400");
        o.addProperty("responseDesc", ok ? "Our staff will contact you to inspect the car." : "Policy and order are needed.");
        o.addProperty("transactionId", call.query("orderId"));
        return Reply.ok(o);
    }
}
