/*
 * Answers lookups from the JSON object given to the constructor. Each handler scans one named
 * array in file order, filters it by path or query values, and wraps the result under the key its
 * route expects. Labels come from "en" when the language is EN and from "th" otherwise. The only
 * changing state is the set of read news ids for each device token. newsDetail fills that set, and
 * news and countNotification read it, so the unread count drops only once a detail has been
 * fetched. zipcode resolves province, then amphur, then district by name, each under the id found
 * before it, and gives "" when any step finds nothing. Car lists keep the first entry for each id.
 * The "ETC" entry is always added to years, and to brands, models and specs only when packageType
 * is V. Every image path and picture path gets the same PNG.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import stubs.server.StandInServer.Call;
import stubs.server.StandInServer.Reply;

import static stubs.server.Accounts.str;

/**
 * Stand-in server part: the data the app reads (banners, splash banner, news, provinces, amphurs,
 * districts, zip codes, name prefixes, terms texts, user guide and how-to entries, car years,
 * brands, models and specs) from data.json, filtered by each request's
 * parameters; also the image hosts (any .../image/... path and the Facebook graph's
 * /{id}/picture answer a small PNG).
 */
final class MasterData {

    private static final String M = "/mobileAPI-3.1/";
    /** A 1x1 PNG for every image the app loads. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private final JsonObject data;
    /** News ids each device token has read. */
    private final Map<String, Set<String>> read = new ConcurrentHashMap<>();

    MasterData(JsonObject data) {
        this.data = data;
    }

    void routes(StandInServer s) {
        s.route("GET", M + "surround/banner/{product}", this::banners);
        s.route("GET", "/tipinsuranceAPI-3.1/surround/splashScreen", this::splash);
        s.route("GET", M + "surround/{locale}/news/{deviceToken}", this::news);
        s.route("GET", M + "surround/{locale}/news/detail/{newsId}/{deviceToken}", this::newsDetail);
        s.route("GET", M + "deviceTokenVerification/{deviceToken}/countNotification", this::countNotification);
        for (String root : new String[]{M, "/tipinsuranceAPI-3.1/"}) {
            s.route("GET", root + "masterdata/province", this::provinces);
            s.route("GET", root + "masterdata/amphur", this::amphurs);
            s.route("GET", root + "masterdata/district", this::districts);
            s.route("GET", root + "masterdata/zipcode", this::zipcode);
            s.route("GET", root + "masterdata/{locale}/prefix/{productType}/{packageType}", this::prefixes);
            s.route("GET", root + "masterdata/{locale}/termprivacy/{productType}/{packageType}", this::terms);
        }
        s.route("GET", "/api-3.1/{locale}/epolicy/usability", call -> usability(call, "userGuide"));
        s.route("GET", "/api-3.1/{locale}/epolicy/usability/{id}/content", call -> usabilityContent(call, "userGuide"));
        s.route("GET", "/api-3.1/surround/{locale}/usability", call -> usability(call, "howTo"));
        s.route("GET", "/api-3.1/surround/{locale}/usability/{id}/content", call -> usabilityContent(call, "howTo"));
        String car = "/tipinsuranceAPI-3.1/motorMasterdata/";
        s.route("GET", car + "{locale}/caryear", this::carYears);
        s.route("GET", car + "carbrand/{carYear}", call -> carList(call, "carbrands", "brand", 0));
        s.route("GET", car + "{locale}/carbrand/{carYear}", call -> carList(call, "carbrands", "brand", 1));
        s.route("GET", car + "carmodel/{carYear}", call -> carList(call, "carmodels", "model", 0));
        s.route("GET", car + "{locale}/carmodel/{carYear}", call -> carList(call, "carmodels", "model", 1));
        s.route("GET", car + "carspec/{carYear}", call -> carList(call, "carspecs", "spec", 0));
        s.route("GET", car + "{locale}/carspec/{carYear}", call -> carList(call, "carspecs", "spec", 1));
        s.route("GET", "/.*/image/.*", call -> new Reply(200, PNG, "image/png"));
        s.route("GET", "/{facebookId}/picture", call -> new Reply(200, PNG, "image/png"));
    }

    /** The label of an entry in the language asked ("EN" or else Thai). */
    private static String label(JsonObject item, String lang) {
        return str(item, "EN".equalsIgnoreCase(lang) ? "en" : "th");
    }

    private static JsonObject idLabel(JsonObject item, String lang) {
        JsonObject o = new JsonObject();
        o.addProperty("id", str(item, "id"));
        o.addProperty("label", label(item, lang));
        return o;
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    /** The entries of a data list whose field equals the value (all when field is null). */
    private JsonArray list(String name, String field, String value, String lang) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray(name)) {
            JsonObject item = e.getAsJsonObject();
            if (field == null || String.valueOf(value).equals(str(item, field))) {
                out.add(idLabel(item, lang));
            }
        }
        return out;
    }

    private Reply banners(Call call) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("banners")) {
            JsonObject b = e.getAsJsonObject();
            if (call.param(0).equalsIgnoreCase(str(b, "product"))) {
                JsonObject o = new JsonObject();
                o.addProperty("image", str(b, "image"));
                o.addProperty("url", str(b, "url"));
                out.add(o);
            }
        }
        return Reply.ok(wrap("banner", out));
    }

    private Reply splash(Call call) {
        return Reply.ok(wrap("splashscreen", data.get("splashBanner")));
    }

    private Reply provinces(Call call) {
        return Reply.ok(wrap("provinces", list("provinces", null, null, call.query("lang"))));
    }

    private Reply amphurs(Call call) {
        return Reply.ok(wrap("amphur", list("amphurs", "provinceId", call.query("provinceId"), call.query("lang"))));
    }

    private Reply districts(Call call) {
        return Reply.ok(wrap("districts", list("districts", "amphurId", call.query("amphurId"), call.query("lang"))));
    }

    /** Finds the entry named (in either language) in a list, optionally under a parent id. */
    private JsonObject named(String list, String name, String parentField, String parentId) {
        for (JsonElement e : data.getAsJsonArray(list)) {
            JsonObject item = e.getAsJsonObject();
            if ((name != null && (name.equals(str(item, "th")) || name.equalsIgnoreCase(str(item, "en"))))
                    && (parentField == null || String.valueOf(parentId).equals(str(item, parentField)))) {
                return item;
            }
        }
        return null;
    }

    private Reply zipcode(Call call) {
        JsonObject province = named("provinces", call.query("provinceName"), null, null);
        JsonObject amphur = province == null ? null
                : named("amphurs", call.query("amphurName"), "provinceId", str(province, "id"));
        JsonObject district = amphur == null ? null
                : named("districts", call.query("districtName"), "amphurId", str(amphur, "id"));
        JsonObject o = new JsonObject();
        o.addProperty("zipcode", district == null ? "" : str(district, "zipcode"));
        return Reply.ok(o);
    }

    /** The entry of a list keyed by productType and packageType, or null. */
    private JsonObject byProduct(String list, String productType, String packageType) {
        for (JsonElement e : data.getAsJsonArray(list)) {
            JsonObject item = e.getAsJsonObject();
            if (productType.equalsIgnoreCase(str(item, "productType"))
                    && packageType.equalsIgnoreCase(str(item, "packageType"))) {
                return item;
            }
        }
        return null;
    }

    private Reply prefixes(Call call) {
        JsonObject entry = byProduct("prefixes", call.param(1), call.param(2));
        JsonArray out = new JsonArray();
        if (entry != null) {
            for (JsonElement e : entry.getAsJsonArray("items")) {
                out.add(idLabel(e.getAsJsonObject(), call.param(0)));
            }
        }
        return Reply.ok(wrap("prefixs", out));
    }

    private Reply terms(Call call) {
        JsonObject entry = byProduct("terms", call.param(1), call.param(2));
        if (entry == null) {
            return Reply.error(404, "not_found", "No terms for " + call.param(1) + "/" + call.param(2));
        }
        JsonObject o = new JsonObject();
        o.addProperty("term_and_privacy", label(entry, call.param(0)));
        return Reply.ok(o);
    }

    // ------------------------- user guide and how-to ------------------------- //

    private Reply usability(Call call, String list) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray(list)) {
            JsonObject item = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("id", str(item, "id"));
            o.addProperty("description", label(item.getAsJsonObject("description"), call.param(0)));
            out.add(o);
        }
        return Reply.ok(wrap("usability", out));
    }

    private Reply usabilityContent(Call call, String list) {
        for (JsonElement e : data.getAsJsonArray(list)) {
            JsonObject item = e.getAsJsonObject();
            if (call.param(1).equals(str(item, "id"))) {
                JsonObject o = new JsonObject();
                o.addProperty("id", str(item, "id"));
                o.addProperty("description", label(item.getAsJsonObject("description"), call.param(0)));
                o.addProperty("content", label(item.getAsJsonObject("content"), call.param(0)));
                return Reply.ok(o);
            }
        }
        return Reply.error(404, "not_found", "No entry " + call.param(1));
    }

    // ------------------------- cars ------------------------- //

    /** The model years of the cars in the data file, newest first as listed. */
    private Reply carYears(Call call) {
        JsonArray out = new JsonArray();
        Set<String> seen = new HashSet<>();
        for (JsonElement e : data.getAsJsonArray("cars")) {
            String year = str(e.getAsJsonObject(), "year");
            if (seen.add(year)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", year);
                o.addProperty("label", year);
                out.add(o);
            }
        }
        out.add(other());
        return Reply.ok(wrap("carYear", out));
    }

    /** The entry that lets a voluntary buyer type a car that is not in the lists. */
    private static JsonObject other() {
        JsonObject o = new JsonObject();
        o.addProperty("id", "ETC");
        o.addProperty("label", "Other");
        return o;
    }

    /** True when the query value is absent or empty, or equals the car's field. */
    private static boolean fits(Call call, String query, JsonObject car, String field) {
        String value = call.query(query);
        return value == null || value.isEmpty() || value.equalsIgnoreCase(str(car, field));
    }

    /**
     * The brands, models or specs (level) of the cars of a year (all years when empty), filtered by
     * the brand and model the request names; a spec also tells its car group.
     */
    private Reply carList(Call call, String key, String level, int yearParam) {
        String year = call.param(yearParam);
        JsonArray out = new JsonArray();
        Set<String> seen = new HashSet<>();
        for (JsonElement e : data.getAsJsonArray("cars")) {
            JsonObject car = e.getAsJsonObject();
            if ((year.isEmpty() || year.equals(str(car, "year")))
                    && fits(call, "brandId", car, "brandId")
                    && fits(call, "brandName", car, "brand") && fits(call, "modelId", car, "modelId")
                    && fits(call, "modelName", car, "model") && seen.add(str(car, level + "Id"))) {
                JsonObject o = new JsonObject();
                o.addProperty("id", str(car, level + "Id"));
                o.addProperty("label", str(car, level));
                if (level.equals("spec")) {
                    o.addProperty("carGroup", str(car, "carGroup"));
                }
                out.add(o);
            }
        }
        if ("V".equalsIgnoreCase(call.query("packageType"))) {
            out.add(other());
        }
        JsonObject o = wrap(key, out);
        o.addProperty("success", 1);
        o.addProperty("message", "Success");
        return Reply.ok(o);
    }

    // ------------------------- news ------------------------- //

    private Set<String> readBy(String deviceToken) {
        return read.computeIfAbsent(deviceToken, k -> ConcurrentHashMap.newKeySet());
    }

    /** The news grouped by date, newest first as in the data file, each marked read or not. */
    private Reply news(Call call) {
        Set<String> seen = readBy(call.param(1));
        JsonArray groups = new JsonArray();
        JsonObject group = null;
        for (JsonElement e : data.getAsJsonArray("news")) {
            JsonObject n = e.getAsJsonObject();
            if (group == null || !str(n, "date").equals(str(group, "newsDate"))) {
                group = new JsonObject();
                group.addProperty("newsDate", str(n, "date"));
                group.add("news", new JsonArray());
                groups.add(group);
            }
            JsonObject item = new JsonObject();
            item.addProperty("newsId", str(n, "id"));
            item.addProperty("announcementDate", str(n, "date"));
            item.addProperty("announcementDateStr", str(n, "date"));
            item.addProperty("newsSubject", label(n.getAsJsonObject("subject"), call.param(0)));
            item.addProperty("newsDesc", label(n.getAsJsonObject("desc"), call.param(0)));
            item.addProperty("image", str(n, "image"));
            item.addProperty("ackhowlege", seen.contains(str(n, "id")) ? "Y" : "N");
            group.getAsJsonArray("news").add(item);
        }
        JsonObject o = new JsonObject();
        o.addProperty("resultCode", "200");
        o.addProperty("resultDesc", "Success");
        o.add("news", groups);
        return Reply.ok(o);
    }

    private Reply newsDetail(Call call) {
        for (JsonElement e : data.getAsJsonArray("news")) {
            JsonObject n = e.getAsJsonObject();
            if (call.param(1).equals(str(n, "id"))) {
                readBy(call.param(2)).add(call.param(1));
                JsonObject d = new JsonObject();
                d.addProperty("url", str(n, "url"));
                d.addProperty("image", str(n, "image"));
                d.addProperty("header", label(n.getAsJsonObject("subject"), call.param(0)));
                d.addProperty("subject", label(n.getAsJsonObject("subject"), call.param(0)));
                d.addProperty("desc", label(n.getAsJsonObject("desc"), call.param(0)));
                JsonObject o = new JsonObject();
                o.addProperty("resultCode", "200");
                o.addProperty("resultDesc", "Success");
                o.add("details", d);
                return Reply.ok(o);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("resultCode", "404");
        o.addProperty("resultDesc", "No news " + call.param(1));
        return Reply.ok(o);
    }

    private Reply countNotification(Call call) {
        Set<String> seen = readBy(call.param(0));
        int unread = 0;
        for (JsonElement e : data.getAsJsonArray("news")) {
            if (!seen.contains(str(e.getAsJsonObject(), "id"))) {
                unread++;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("count", String.valueOf(unread));
        return Reply.ok(o);
    }
}
