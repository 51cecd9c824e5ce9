package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

import stubs.server.StandInServer.Call;
import stubs.server.StandInServer.Reply;

import static stubs.server.Accounts.str;

/**
 * Stand-in server part: the fire product's own calls for condos (C) and houses (H): product and
 * package texts, the furniture funds and cover periods, house types, materials, the building cost
 * of an area and its furniture fund, construction choices, the premium of each package, a
 * package's coverages, call-back requests, name prefixes, terms, and the second confirm-buy
 * (addDetail) that adds the addresses to a paid order's policy. Values come from fire.json
 * (invented stand-in values). A fund's id is its amount in baht.
 */
final class Fire {

    private static final String M = "/mobileAPI-3.1/";
    private static final String NOT_COVERED = "ไม่คุ้มครอง";

    private final JsonObject fire;
    private final Orders orders;

    Fire(JsonObject fire, Orders orders) {
        this.fire = fire;
        this.orders = orders;
    }

    void routes(StandInServer s) {
        s.route("GET", M + "product/{locale}/FR/package/{type}", this::packageText);
        s.route("GET", M + "masterdata/{locale}/fund/furniture", this::furnitureFunds);
        s.route("GET", M + "masterdata/{locale}/timeCover", call -> list(call, "timeCovers", "timeCovers"));
        s.route("GET", M + "masterdata/{locale}/house/type", call -> list(call, "houseTypes", "type"));
        s.route("GET", M + "masterdata/{locale}/material", call -> list(call, "materials", "materials"));
        s.route("GET", M + "masterdata/{locale}/fund/building", this::buildingCost);
        s.route("GET", M + "masterdata/{locale}/fund/furniture/{building}", this::fundFurniture);
        for (String part : new String[]{"externalwall", "upperfloor", "roofbeam", "roof"}) {
            s.route("GET", M + "masterdata/{locale}/" + part, call -> construction(call, part));
        }
        s.route("GET", M + "masterdata/{locale}/numberOfFloor", this::floors);
        s.route("GET", M + "masterdata/{locale}/prefix/FR/{type}", call -> list(call, "prefixes", "prefixs"));
        s.route("GET", M + "masterdata/{locale}/termprivacy/FR/{type}", this::terms);
        s.route("POST", M + "fireInsure/{locale}/calpremium/condo", call -> premiums(call, "C"));
        s.route("POST", M + "fireInsure/{locale}/calpremium/house", call -> premiums(call, "H"));
        s.route("GET", M + "coverage/{locale}/fire", this::coverages);
        s.route("POST", M + "FRC/{name}/contactUs", call -> contactUs(call, "C"));
        s.route("POST", M + "FRH/{code}/contactUs", call -> contactUs(call, "H"));
        s.route("POST", M + "fireInsure/{locale}/confirmBuy/addDetail", this::addDetail);
    }

    private static boolean en(String lang) {
        return "EN".equalsIgnoreCase(lang);
    }

    private static String label(JsonObject item, String lang) {
        return str(item, en(lang) ? "en" : "th");
    }

    private static String money(BigDecimal amount) {
        return new DecimalFormat("#,##0").format(amount);
    }

    private static BigDecimal amount(String text) {
        try {
            return new BigDecimal(text.replace(",", "").trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static JsonObject idLabel(String id, String label) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("label", label);
        return o;
    }

    private Reply list(Call call, String name, String key) {
        JsonArray out = new JsonArray();
        for (JsonElement e : fire.getAsJsonArray(name)) {
            out.add(idLabel(str(e.getAsJsonObject(), "id"), label(e.getAsJsonObject(), call.param(0))));
        }
        return Reply.ok(wrap(key, out));
    }

    private Reply packageText(Call call) {
        JsonObject t = fire.getAsJsonObject("packageText").getAsJsonObject(call.param(1));
        if (t == null) {
            return Reply.error(404, "not_found", "No fire package type " + call.param(1));
        }
        JsonObject p = new JsonObject();
        p.addProperty("title", label(t, call.param(0)));
        p.addProperty("description", str(t, en(call.param(0)) ? "descEn" : "descTh"));
        return Reply.ok(wrap("package", p));
    }

    private String baht(String lang) {
        return en(lang) ? "Baht" : "บาท";
    }

    /** A fund's id is its amount; the label is the amount with the currency. */
    private JsonObject fund(BigDecimal amount, String lang) {
        return idLabel(amount.toPlainString(), money(amount) + " " + baht(lang));
    }

    private Reply furnitureFunds(Call call) {
        JsonArray out = new JsonArray();
        for (JsonElement e : fire.getAsJsonArray("furnitureFunds")) {
            out.add(fund(e.getAsBigDecimal(), call.param(0)));
        }
        return Reply.ok(wrap("funds", out));
    }

    private JsonObject material(String id) {
        for (JsonElement e : fire.getAsJsonArray("materials")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The building cost of a house: its area (the app works it out from width x length x floors)
     * at the material's cost per square metre; offered as 80 %, 100 % and 120 % of it, the full
     * cost second. No area, type or costed material gives no funds.
     */
    private Reply buildingCost(Call call) {
        JsonObject m = material(call.query("material"));
        BigDecimal area = amount(String.valueOf(call.query("area")));
        JsonArray out = new JsonArray();
        if (m != null && m.has("costPerSqm") && area != null && area.signum() > 0
                && call.query("type") != null && !call.query("type").isEmpty()) {
            BigDecimal cost = area.multiply(m.get("costPerSqm").getAsBigDecimal());
            for (String share : new String[]{"0.8", "1", "1.2"}) {
                out.add(fund(cost.multiply(new BigDecimal(share)).setScale(0, RoundingMode.HALF_UP), call.param(0)));
            }
        }
        return Reply.ok(wrap("funds", out));
    }

    /** The furniture fund that goes with a building fund (a share of it), formatted. */
    private Reply fundFurniture(Call call) {
        BigDecimal building = amount(call.param(1));
        if (building == null) {
            return Reply.error(400, "bad_request", "No building fund " + call.param(1));
        }
        BigDecimal share = fire.get("furnitureShare").getAsBigDecimal();
        JsonObject o = new JsonObject();
        o.addProperty("fundFurniture", money(building.multiply(share).setScale(0, RoundingMode.HALF_UP)));
        return Reply.ok(o);
    }

    private Reply construction(Call call, String part) {
        JsonArray out = new JsonArray();
        for (JsonElement e : fire.getAsJsonObject("construction").getAsJsonArray(part)) {
            JsonObject item = e.getAsJsonObject();
            if (item.getAsJsonArray("materials").toString().contains("\"" + call.query("material") + "\"")) {
                out.add(idLabel(str(item, "id"), label(item, call.param(0))));
            }
        }
        return Reply.ok(wrap(part, out));
    }

    /** Floor counts up to the house's floors when given (all of them otherwise). */
    private Reply floors(Call call) {
        BigDecimal max = amount(String.valueOf(call.query("floor")));
        JsonArray out = new JsonArray();
        for (JsonElement e : fire.getAsJsonArray("floors")) {
            JsonObject item = e.getAsJsonObject();
            if (max == null || new BigDecimal(str(item, "id")).compareTo(max) <= 0) {
                out.add(idLabel(str(item, "id"), label(item, call.param(0))));
            }
        }
        return Reply.ok(wrap("numberOfFloor", out));
    }

    private Reply terms(Call call) {
        JsonObject t = fire.getAsJsonObject("terms").getAsJsonObject(call.param(1));
        if (t == null) {
            return Reply.error(404, "not_found", "No terms for FR/" + call.param(1));
        }
        JsonObject o = new JsonObject();
        o.addProperty("term_and_privacy", label(t, call.param(0)));
        return Reply.ok(o);
    }

    /**
     * The sums insured of a request: [building, furniture]. A condo insures its furniture fund
     * only; a house its building and furniture funds, or its material's fixed funds when none is
     * given (materials with no cost per square metre). Null when they are not known.
     */
    private BigDecimal[] sums(String type, String building, String furniture, String material) {
        if ("C".equals(type)) {
            BigDecimal f = amount(String.valueOf(furniture));
            for (JsonElement e : fire.getAsJsonArray("furnitureFunds")) {
                if (f != null && e.getAsBigDecimal().compareTo(f) == 0) {
                    return new BigDecimal[]{BigDecimal.ZERO, f};
                }
            }
            return null;
        }
        JsonObject m = material(material);
        if (m == null) {
            return null;
        }
        BigDecimal b = amount(String.valueOf(building));
        BigDecimal f = amount(String.valueOf(furniture));
        if (b == null && m.has("building")) {
            return new BigDecimal[]{m.get("building").getAsBigDecimal(), m.get("furniture").getAsBigDecimal()};
        }
        return b == null || f == null ? null : new BigDecimal[]{b, f};
    }

    private JsonArray packages(String type) {
        return fire.getAsJsonObject("packages").getAsJsonArray(type);
    }

    private JsonArray coverageRows(JsonObject pack, BigDecimal[] sums, String lang) {
        JsonArray out = new JsonArray();
        int seq = 1;
        for (JsonElement e : pack.getAsJsonArray("coverages")) {
            JsonObject c = e.getAsJsonObject();
            String cover = str(c, "cover");
            String unit = "";
            if (cover.startsWith("{")) {
                cover = money(cover.equals("{building}") ? sums[0] : sums[1]);
                unit = baht(lang);
            }
            JsonObject row = new JsonObject();
            row.addProperty("type", str(c, "type"));
            row.addProperty("seq", String.valueOf(seq++));
            row.addProperty("description", label(c, lang));
            row.addProperty("cover", cover);
            row.addProperty("coverUnit", unit);
            out.add(row);
        }
        return out;
    }

    /**
     * Each package's premium: the sums insured x the material's rate (houses) or the package's
     * rate (condos) x the package factor (houses) x the years covered; stamp duty 0.4 % rounded
     * up, VAT 7 % on both.
     */
    private Reply premiums(Call call, String type) {
        JsonObject body = call.json();
        BigDecimal[] sums = sums(type, str(body, "fundBuilding"), str(body, "fundFurniture"), str(body, "material"));
        BigDecimal years = amount(String.valueOf(str(body, "timeCover")));
        if (sums == null || years == null || str(body, "dateCover") == null) {
            return Reply.error(400, "bad_request", "Unknown funds, material or cover period");
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : packages(type)) {
            JsonObject pack = e.getAsJsonObject();
            BigDecimal rate = pack.get("rate").getAsBigDecimal();
            if ("H".equals(type)) {
                rate = rate.multiply(material(str(body, "material")).get("rate").getAsBigDecimal());
            }
            BigDecimal net = sums[0].add(sums[1]).multiply(rate).multiply(years).setScale(2, RoundingMode.HALF_UP);
            BigDecimal duty = net.multiply(new BigDecimal("0.004")).setScale(0, RoundingMode.CEILING);
            BigDecimal vat = net.add(duty).multiply(new BigDecimal("0.07")).setScale(2, RoundingMode.HALF_UP);
            JsonObject premium = new JsonObject();
            premium.addProperty("premium", net.toPlainString());
            premium.addProperty("dutyAmount", duty.toPlainString());
            premium.addProperty("vatAmount", vat.toPlainString());
            premium.addProperty("totalPremium", net.add(duty).add(vat).setScale(2, RoundingMode.HALF_UP).toPlainString());
            JsonObject p = new JsonObject();
            p.addProperty("productCode", str(pack, "productCode"));
            p.addProperty("productName", label(pack, call.param(0)));
            p.add("coverages", coverageRows(pack, sums, call.param(0)));
            p.add("premium", premium);
            out.add(p);
        }
        return Reply.ok(wrap("packages", out));
    }

    private JsonObject pack(String type, String codeOrName) {
        for (JsonElement e : packages(type)) {
            JsonObject p = e.getAsJsonObject();
            if (codeOrName != null && (codeOrName.equals(str(p, "productCode"))
                    || codeOrName.equals(str(p, "th")) || codeOrName.equals(str(p, "en")))) {
                return p;
            }
        }
        return null;
    }

    private Reply coverages(Call call) {
        String type = call.query("packageType");
        JsonObject pack = type == null || !fire.getAsJsonObject("packages").has(type) ? null
                : pack(type, call.query("productCode"));
        BigDecimal[] sums = pack == null ? null
                : sums(type, call.query("fundBuilding"), call.query("fundFurniture"), call.query("material"));
        if (sums == null) {
            return Reply.error(404, "not_found", "No fire package " + call.query("productCode"));
        }
        return Reply.ok(wrap("coverages", coverageRows(pack, sums, call.param(0))));
    }

    /** A call-back request about a package: condos name it, houses give its code. */
    private Reply contactUs(Call call, String type) {
        JsonObject body = call.json();
        boolean ok = pack(type, call.param(0)) != null && str(body, "customerName") != null
                && str(body, "customerPhone") != null && str(body, "customerEmail") != null;
        JsonObject o = new JsonObject();
        o.addProperty("responseCode", ok ? "200" : "400");
        o.addProperty("responseDesc", ok ? "We will call you back." : "Name, phone, email and a known package are needed.");
        return Reply.ok(o);
    }

    /**
     * The second confirm-buy, after payment: adds the addresses (one of them the receipt's, flag
     * "Y") to the policy of the paid order and answers its number.
     */
    private Reply addDetail(Call call) {
        JsonObject body = call.json();
        JsonObject policy = orders.paidPolicy(str(body, "transactionId"));
        JsonObject assured = body.has("assuredDetail") && body.get("assuredDetail").isJsonObject()
                ? body.getAsJsonObject("assuredDetail") : new JsonObject();
        JsonArray addresses = assured.has("assuredAddressList") && assured.get("assuredAddressList").isJsonArray()
                ? assured.getAsJsonArray("assuredAddressList") : new JsonArray();
        JsonObject o = new JsonObject();
        o.addProperty("transactionId", str(body, "transactionId"));
        if (policy == null || !addresses.toString().contains("\"billAddressFlag\":\"Y\"")) {
            o.addProperty("responseCode", "400");
            o.addProperty("responseDesc", policy == null ? "The order is not paid." : "No receipt address.");
            return Reply.ok(o);
        }
        policy.add("addresses", addresses);
        o.addProperty("responseCode", "200");
        o.addProperty("responseDesc", "Success");
        o.addProperty("policyNumber", str(policy, "policyNo"));
        return Reply.ok(o);
    }
}
