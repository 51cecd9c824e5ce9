package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubs.server.StandInServer.Call;
import stubs.server.StandInServer.Reply;

import static stubs.server.Accounts.str;

/**
 * Stand-in server part: the personal accident product's own calls (product text, coverages, the
 * covered ages, the health questions, beneficiary relations, call-back requests and the policy
 * card's support contact).
 * Packages and ages come from the PA rate table of data.json; the two health questions are fixed
 * here: a second question answered "Yes" is the one the app refuses.
 */
final class PaCalls {

    private static final String M = "/mobileAPI-3.1/";

    private final JsonObject pa;

    PaCalls(JsonObject data) {
        pa = data.getAsJsonObject("rates").getAsJsonObject("pa");
    }

    void routes(StandInServer s) {
        s.route("GET", M + "product/{locale}", this::products);
        s.route("GET", M + "product/{locale}/PA/package/PA", this::packageText);
        s.route("GET", M + "coverage/{locale}/PA/{code}", this::coverages);
        s.route("GET", M + "coverage/{locale}/PA/PA/{code}/additional", this::additional);
        s.route("GET", M + "masterdata/ageCondition/PA/{code}", this::ages);
        s.route("GET", M + "masterdata/relations", this::relations);
        s.route("GET", M + "paInsure/{locale}/questions", this::questions);
        s.route("POST", M + "PA/{code}/contactUs", this::contactUs);
        s.route("GET", M + "commonInsure/{locale}/card/{orderId}/outsource", this::outsource);
    }

    private JsonObject pack(String code) {
        for (JsonElement e : pa.getAsJsonArray("packages")) {
            if (e.getAsJsonObject().get("productCode").getAsString().equals(code)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private Reply products(Call call) {
        String[][] rows = {{"PA", "Personal accident", "Cover for accidental death, disability and medical costs"},
                {"TA", "Travel", "Cover for you and your companions on trips at home and abroad"},
                {"FR", "Fire insurance", "Cover for your house or condo against fire and related perils"}};
        JsonArray list = new JsonArray();
        for (String[] row : rows) {
            JsonObject p = new JsonObject();
            p.addProperty("productCode", row[0]);
            p.addProperty("productName", row[1]);
            p.addProperty("productDesc", row[2]);
            list.add(p);
        }
        JsonObject o = new JsonObject();
        o.add("products", list);
        return Reply.ok(o);
    }

    private Reply packageText(Call call) {
        JsonObject p = new JsonObject();
        p.addProperty("title", "Personal accident");
        p.addProperty("description", "Choose a sum insured from " + pa.getAsJsonArray("packages").size()
                + " packages; the premium follows your age and lifestyle.");
        JsonObject o = new JsonObject();
        o.add("package", p);
        return Reply.ok(o);
    }

    private Reply coverages(Call call) {
        JsonObject p = pack(call.param(1));
        if (p == null) {
            return Reply.error(404, "not_found", "No package " + call.param(1));
        }
        JsonObject o = new JsonObject();
        o.add("coverages", p.get("coverages"));
        return Reply.ok(o);
    }

    private Reply additional(Call call) {
        JsonObject p = pack(call.param(1));
        if (p == null) {
            return Reply.error(404, "not_found", "No package " + call.param(1));
        }
        JsonObject o = new JsonObject();
        o.addProperty("additional", "Medical expenses up to " + str(p, "medicalFee") + " THB per accident.");
        return Reply.ok(o);
    }

    /** The covered ages: from the lowest to the highest age band of the rate table. */
    private Reply ages(Call call) {
        if (pack(call.param(0)) == null) {
            return Reply.error(404, "not_found", "No package " + call.param(0));
        }
        JsonArray bands = pa.getAsJsonArray("ageBands");
        JsonObject o = new JsonObject();
        o.addProperty("start", bands.get(0).getAsJsonObject().get("from").getAsInt());
        o.addProperty("end", bands.get(bands.size() - 1).getAsJsonObject().get("to").getAsInt());
        return Reply.ok(o);
    }

    private Reply relations(Call call) {
        String[][] rows = {{"1", "บิดา/มารดา", "Parent"}, {"2", "คู่สมรส", "Spouse"}, {"3", "บุตร", "Child"}};
        JsonArray list = new JsonArray();
        for (String[] row : rows) {
            JsonObject r = new JsonObject();
            r.addProperty("id", row[0]);
            r.addProperty("label_th", row[1]);
            r.addProperty("label_en", row[2]);
            list.add(r);
        }
        JsonObject o = new JsonObject();
        o.add("relations", list);
        return Reply.ok(o);
    }

    private static JsonObject answer(int seq, String value, String desc, boolean withData) {
        JsonObject a = new JsonObject();
        a.addProperty("seq", seq);
        a.addProperty("valuel", value);
        a.addProperty("desc", desc);
        a.addProperty("dataFlag", withData ? "Y" : "N");
        a.addProperty("numberFlag", withData ? "Y" : "N");
        if (withData) {
            a.addProperty("length", "10");
        }
        return a;
    }

    private static JsonObject question(String text, JsonObject... answers) {
        JsonArray list = new JsonArray();
        for (JsonObject a : answers) {
            list.add(a);
        }
        JsonObject q = new JsonObject();
        q.addProperty("question", text);
        q.add("answerList", list);
        return q;
    }

    private Reply questions(Call call) {
        JsonArray list = new JsonArray();
        list.add(question("Do you hold another personal accident policy? If so, give its number.",
                answer(201, "Y", "Yes", true), answer(202, "N", "No", false)));
        list.add(question("In the last 5 years, have you been treated in hospital for an illness or injury?",
                answer(203, "Y", "Yes", false), answer(204, "N", "No", false)));
        JsonObject o = new JsonObject();
        o.add("questionsAnswer", list);
        return Reply.ok(o);
    }

    private Reply contactUs(Call call) {
        JsonObject body = call.json();
        JsonObject o = new JsonObject();
        boolean ok = pack(call.param(0)) != null && str(body, "customerName") != null
                && str(body, "customerPhone") != null && str(body, "customerEmail") != null;
        o.addProperty("responseCode", ok ? "200" : "400");
        o.addProperty("responseDesc", ok ? "We will call you back." : "Name, phone, email and a known package are needed.");
        return Reply.ok(o);
    }

    /** Who to call about the policy, and the partner's card picture (served by this server). */
    private Reply outsource(Call call) {
        JsonObject out = new JsonObject();
        out.addProperty("supportContact", "1234");
        out.addProperty("url", "http://" + call.header("Host") + M + "image/pa-card.png");
        JsonObject o = new JsonObject();
        o.add("outsource", out);
        return Reply.ok(o);
    }
}
