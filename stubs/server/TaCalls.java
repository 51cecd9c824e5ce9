package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubs.server.StandInServer.Call;
import stubs.server.StandInServer.Reply;

import static stubs.server.Accounts.str;

/**
 * Stand-in for the travel insurance calls that the rate table alone does not answer (part of the
 * server stand-in, not the real service): the domestic and international package texts, the
 * trip places, a package's coverage and the covered ages. Domestic places are the provinces of
 * the data file; the international destinations and the age ranges are invented stand-in values.
 */
final class TaCalls {

    private static final String M = "/mobileAPI-3.1/";
    private static final String[][] DESTINATIONS = {{"1", "JAPAN"}, {"2", "SINGAPORE"}, {"3", "SCHENGEN STATES"}};

    private final JsonObject data;
    private final JsonObject ta;

    TaCalls(JsonObject data) {
        this.data = data;
        ta = data.getAsJsonObject("rates").getAsJsonObject("ta");
    }

    void routes(StandInServer s) {
        s.route("GET", M + "product/{locale}/TA/package/{type}", this::packageText);
        s.route("GET", M + "travelMasterdata/{locale}/domestic/province/", this::provinces);
        s.route("GET", M + "travelMasterdata/{locale}/inter/destination/", this::destinations);
        s.route("GET", M + "coverage/{locale}/TA/{type}/{code}", this::coverages);
        s.route("GET", M + "masterdata/ageCondition/{type}/{code}", this::ages);
    }

    private JsonObject pack(String type, String code) {
        for (JsonElement e : ta.getAsJsonArray("packages")) {
            JsonObject p = e.getAsJsonObject();
            if (type.equalsIgnoreCase(str(p, "packageType")) && code.equals(str(p, "productCode"))) {
                return p;
            }
        }
        return null;
    }

    private Reply packageText(Call call) {
        int count = 0;
        for (JsonElement e : ta.getAsJsonArray("packages")) {
            count += call.param(1).equalsIgnoreCase(str(e.getAsJsonObject(), "packageType")) ? 1 : 0;
        }
        JsonObject p = new JsonObject();
        p.addProperty("title", call.param(1).equals("Domestic") ? "Domestic travel" : "International travel");
        p.addProperty("description", "Choose from " + count + " packages; the premium follows the days of your trip.");
        JsonObject o = new JsonObject();
        o.add("package", p);
        return Reply.ok(o);
    }

    private Reply provinces(Call call) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("provinces")) {
            JsonObject r = new JsonObject();
            r.addProperty("id", str(e.getAsJsonObject(), "id"));
            r.addProperty("label_th", str(e.getAsJsonObject(), "th"));
            r.addProperty("label_en", str(e.getAsJsonObject(), "en"));
            list.add(r);
        }
        JsonObject o = new JsonObject();
        o.add("destinations", list);
        return Reply.ok(o);
    }

    private Reply destinations(Call call) {
        JsonArray list = new JsonArray();
        for (String[] row : DESTINATIONS) {
            JsonObject r = new JsonObject();
            r.addProperty("id", row[0]);
            r.addProperty("label_en", row[1]);
            list.add(r);
        }
        JsonObject o = new JsonObject();
        o.add("destinations", list);
        return Reply.ok(o);
    }

    private Reply coverages(Call call) {
        JsonObject p = pack(call.param(1), call.param(2));
        if (p == null) {
            return Reply.error(404, "not_found", "No package " + call.param(2));
        }
        JsonObject o = new JsonObject();
        o.add("coverages", p.get("coverages"));
        return Reply.ok(o);
    }

    /** Travellers from 1 year old, up to 75 on domestic trips and 85 abroad. */
    private Reply ages(Call call) {
        String type = call.param(0).startsWith("TA_") ? call.param(0).substring(3) : "";
        if (pack(type, call.param(1)) == null) {
            return Reply.error(404, "not_found", "No package " + call.param(0) + "/" + call.param(1));
        }
        JsonObject o = new JsonObject();
        o.addProperty("start", 1);
        o.addProperty("end", type.equals("Domestic") ? 75 : 85);
        return Reply.ok(o);
    }
}
