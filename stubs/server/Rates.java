/*
 * premium rounds net to cents, takes duty as net × 0.004 rounded up to a whole unit, and takes VAT
 * as 7 % of (net + duty). For example, net 1000 gives duty 4, VAT 70.28 and total 1074.28.
 * paPremium multiplies sumInsure by the lifestyle rate and the age-band factor; a missing
 * liftstyle counts as class "1", and an unknown class or age gives no packages. travelPremium
 * keeps packages of the requested type, priced yearly or as perDay × a positive day count.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;

import stubs.server.StandInServer.Call;
import stubs.server.StandInServer.Reply;

import static stubs.server.Accounts.str;

/**
 * Stand-in server part: premiums computed from the rate table of data.json ("rates"): personal
 * accident by lifestyle class and age, travel by day (or a yearly price). Net premium plus stamp
 * duty (0.4 %, rounded up) plus VAT (7 % of both) gives the total.
 */
final class Rates {

    private static final String M = "/mobileAPI-3.1/";

    private final JsonObject rates;
    private final JsonArray lifestyles;

    Rates(JsonObject data) {
        rates = data.getAsJsonObject("rates");
        lifestyles = data.getAsJsonArray("lifestyles");
    }

    void routes(StandInServer s) {
        s.route("GET", M + "masterdata/lifestyle", this::lifestyles);
        s.route("POST", M + "paInsure/{locale}/calpremium", this::paPremium);
        s.route("POST", M + "travelInsure/{locale}/calpremium", this::travelPremium);
    }

    private Reply lifestyles(Call call) {
        JsonArray out = new JsonArray();
        for (JsonElement e : lifestyles) {
            JsonObject o = new JsonObject();
            o.addProperty("id", str(e.getAsJsonObject(), "id"));
            o.addProperty("label", str(e.getAsJsonObject(), "en"));
            out.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("lifestyles", out);
        return Reply.ok(o);
    }

    /** Age in years from a birth date ending in the year (Buddhist years are turned to AD). */
    private static int age(String birthDate) {
        if (birthDate == null || !birthDate.matches(".*\\d{4}$")) {
            return -1;
        }
        int year = Integer.parseInt(birthDate.substring(birthDate.length() - 4));
        return LocalDate.now().getYear() - (year > 2400 ? year - 543 : year);
    }

    /** The factor of the first age band holding the age, or null when none does. */
    private static BigDecimal ageFactor(JsonArray bands, int age) {
        for (JsonElement e : bands) {
            JsonObject band = e.getAsJsonObject();
            if (age >= band.get("from").getAsInt() && age <= band.get("to").getAsInt()) {
                return band.get("factor").getAsBigDecimal();
            }
        }
        return null;
    }

    private Reply paPremium(Call call) {
        JsonObject body = call.json();
        JsonObject pa = rates.getAsJsonObject("pa");
        String lifestyle = str(body, "liftstyle") == null ? "1" : str(body, "liftstyle");
        JsonObject classes = pa.getAsJsonObject("lifestyleRate");
        BigDecimal factor = ageFactor(pa.getAsJsonArray("ageBands"), age(str(body, "birthDate")));
        JsonArray out = new JsonArray();
        if (lifestyle != null && classes.has(lifestyle) && factor != null) {
            for (JsonElement e : pa.getAsJsonArray("packages")) {
                JsonObject p = e.getAsJsonObject();
                BigDecimal net = p.get("sumInsure").getAsBigDecimal()
                        .multiply(classes.get(lifestyle).getAsBigDecimal()).multiply(factor);
                JsonObject premium = premium(net);
                premium.addProperty("sumInsure", str(p, "sumInsure"));
                premium.addProperty("medicalFee", str(p, "medicalFee"));
                out.add(pack(p, premium));
            }
        }
        JsonObject o = new JsonObject();
        o.add("packages", out);
        return Reply.ok(o);
    }

    private Reply travelPremium(Call call) {
        JsonObject body = call.json();
        JsonObject ta = rates.getAsJsonObject("ta");
        boolean yearly = "Y".equalsIgnoreCase(str(body, "isYearly"));
        String days = str(body, "dayAmount");
        JsonArray out = new JsonArray();
        for (JsonElement e : ta.getAsJsonArray("packages")) {
            JsonObject p = e.getAsJsonObject();
            if (!String.valueOf(str(body, "packageType")).equalsIgnoreCase(str(p, "packageType"))) {
                continue;
            }
            BigDecimal net;
            if (yearly) {
                net = p.get("yearly").getAsBigDecimal();
            } else if (days != null && days.matches("\\d+") && Integer.parseInt(days) > 0) {
                net = p.get("perDay").getAsBigDecimal().multiply(new BigDecimal(days));
            } else {
                continue;
            }
            out.add(pack(p, premium(net)));
        }
        JsonObject o = new JsonObject();
        o.add("packages", out);
        return Reply.ok(o);
    }

    static JsonObject premium(BigDecimal net) {
        net = net.setScale(2, RoundingMode.HALF_UP);
        BigDecimal duty = net.multiply(new BigDecimal("0.004")).setScale(0, RoundingMode.CEILING);
        BigDecimal vat = net.add(duty).multiply(new BigDecimal("0.07")).setScale(2, RoundingMode.HALF_UP);
        JsonObject o = new JsonObject();
        o.addProperty("premium", net.toPlainString());
        o.addProperty("dutyAmount", duty.toPlainString());
        o.addProperty("vatAmount", vat.toPlainString());
        o.addProperty("totalPremium", net.add(duty).add(vat).toPlainString());
        return o;
    }

    private static JsonObject pack(JsonObject p, JsonObject premium) {
        JsonObject o = new JsonObject();
        o.addProperty("productCode", str(p, "productCode"));
        o.addProperty("productName", str(p, "productName"));
        o.add("premium", premium);
        o.add("coverages", p.get("coverages"));
        return o;
    }
}
