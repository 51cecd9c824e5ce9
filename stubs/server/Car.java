package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigDecimal;

import stubs.server.StandInServer.Call;
import stubs.server.StandInServer.Reply;

import static stubs.server.Accounts.str;

/**
 * Stand-in server part: the buy-insurance menu and product titles, and compulsory car insurance
 * (car usage types, engine classes, the premium from the rate table, its coverages and call-back
 * requests), from car.json. Calls of the voluntary packages (packageType other than "C") are left
 * to the routes after these (a null reply passes the call on).
 */
final class Car {

    private static final String M = "/mobileAPI-3.1/";
    private static final String T = "/tipinsuranceAPI-3.1/";

    private final JsonObject car;

    Car(StandInServer s) throws IOException {
        car = s.areaData("car");
    }

    void routes(StandInServer s) {
        s.route("GET", M + "intro/{locale}/purchase", this::purchase);
        s.route("GET", T + "product/{locale}/", this::products);
        s.route("GET", M + "motorMasterdata/{locale}/cartype", this::carTypes);
        s.route("GET", M + "motorMasterdata/{locale}/carover", this::carOver);
        s.route("POST", T + "motorInsure/{locale}/calpremium", this::quotation);
        s.route("POST", T + "coverage/{locale}/motor", this::coverages);
        s.route("POST", T + "{packageType}/{productCode}/contactUs", this::contactUs);
    }

    /** The text of a {th, en} pair in the language asked. */
    private static String text(JsonObject pair, String locale) {
        return str(pair, "EN".equalsIgnoreCase(locale) ? "en" : "th");
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private Reply purchase(Call call) {
        JsonArray out = new JsonArray();
        for (JsonElement e : car.getAsJsonArray("purchase")) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            item.addProperty("desc", text(item.getAsJsonObject("desc"), call.param(0)));
            out.add(item);
        }
        return Reply.ok(wrap("purchase", out));
    }

    private Reply products(Call call) {
        JsonArray out = new JsonArray();
        for (JsonElement e : car.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("productName", text(p.getAsJsonObject("name"), call.param(0)));
            o.addProperty("productDesc", text(p.getAsJsonObject("desc"), call.param(0)));
            out.add(o);
        }
        return Reply.ok(wrap("products", out));
    }

    private Reply carTypes(Call call) {
        JsonArray out = new JsonArray();
        for (JsonElement e : car.getAsJsonArray("carTypes")) {
            JsonObject o = new JsonObject();
            o.addProperty("id", str(e.getAsJsonObject(), "id"));
            o.addProperty("label", text(e.getAsJsonObject(), call.param(0)));
            out.add(o);
        }
        return Reply.ok(wrap("carType", out));
    }

    /** The engine classes of a car type; label "Y" marks the class over the 2,000 cc line. */
    private Reply carOver(Call call) {
        JsonObject classes = car.getAsJsonObject("carover");
        String type = String.valueOf(call.query("compulsoryCode"));
        return Reply.ok(wrap("carover", classes.has(type) ? classes.get(type) : new JsonArray()));
    }

    /** The compulsory premium of the car type (carSubType): net from the rate table, duty and VAT. */
    private Reply quotation(Call call) {
        JsonObject body = call.json();
        if (!"C".equals(str(body, "packageType"))) {
            return null;
        }
        JsonObject rates = car.getAsJsonObject("compulsory");
        String type = String.valueOf(str(body, "carSubType"));
        JsonArray packages = new JsonArray();
        if (rates.has(type)) {
            JsonObject rate = rates.getAsJsonObject(type);
            JsonObject p = new JsonObject();
            p.addProperty("productCode", str(rate, "productCode"));
            p.addProperty("productName", str(rate, "productName"));
            p.add("premium", Rates.premium(new BigDecimal(str(rate, "net"))));
            p.add("coverages", car.get("compulsoryCoverages"));
            packages.add(p);
        }
        JsonObject o = wrap("packages", packages);
        o.addProperty("success", 1);
        o.addProperty("message", packages.size() > 0 ? "Success" : "No package for car type " + type);
        return Reply.ok(o);
    }

    private Reply coverages(Call call) {
        if (!"C".equals(str(call.json(), "packageType"))) {
            return null;
        }
        JsonObject o = wrap("coverages", car.get("compulsoryCoverages"));
        o.addProperty("success", 1);
        o.addProperty("message", "Success");
        return Reply.ok(o);
    }

    /** A compulsory call-back request: a name, a phone and an email are needed. */
    private Reply contactUs(Call call) {
        if (!"MOC".equals(call.param(0))) {
            return null;
        }
        JsonObject body = call.json();
        boolean ok = true;
        for (String key : new String[]{"customerName", "customerPhone", "customerEmail"}) {
            ok &= str(body, key) != null && !str(body, key).trim().isEmpty();
        }
        JsonObject o = new JsonObject();
        o.addProperty("responseCode", ok ? "200" : "400");
        o.addProperty("responseDesc", ok ? "We will call you back." : "Name, phone and email are needed.");
        return Reply.ok(o);
    }
}
