/*
 * Answers the location routes from the loaded data: province and district name lists, a place
 * search and one place by id. The search keeps the places that match every filter the query gives.
 * When the query gives both lat and long, it sorts them by squared coordinate distance. It then
 * returns the slice from page × limit to (page + 1) × limit. The view method drops the internal
 * fields and adds the province and district names.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import stubs.server.StandInServer.Call;
import stubs.server.StandInServer.Reply;

import static stubs.server.Accounts.str;

/**
 * Stand-in server part: the contact places (hospitals, garages, branches) of data.json "places",
 * searched by category, province, district, title and car service, nearest first when the caller
 * gives its position, a page at a time from page 0 (the app's ContactApi under /rest/location).
 */
final class Places {

    private static final String L = "/rest/location/";

    private final JsonObject data;

    Places(JsonObject data) {
        this.data = data;
    }

    void routes(StandInServer s) {
        s.route("GET", L + "province/third/party/list", this::provinces);
        s.route("GET", L + "district/third/party/list", this::districts);
        s.route("GET", L + "poi/third/party/list", this::places);
        s.route("GET", L + "poi/third/party/{id}", this::place);
    }

    private static JsonObject data(JsonElement value) {
        JsonObject o = new JsonObject();
        o.add("data", value);
        return o;
    }

    private JsonArray names(String list, String field, String value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray(list)) {
            JsonObject item = e.getAsJsonObject();
            if (field == null || String.valueOf(value).equals(str(item, field))) {
                JsonObject o = new JsonObject();
                o.addProperty("id", str(item, "id"));
                o.addProperty("name", str(item, "th"));
                out.add(o);
            }
        }
        return out;
    }

    private Reply provinces(Call call) {
        return Reply.ok(data(names("provinces", null, null)));
    }

    private Reply districts(Call call) {
        return Reply.ok(data(names("amphurs", "provinceId", call.query("province_id"))));
    }

    private static boolean given(String value) {
        return value != null && !value.isEmpty();
    }

    /** The place as the app reads it (LocationData), with province and district names. */
    private JsonObject view(JsonObject p) {
        JsonObject o = p.deepCopy();
        o.remove("category");
        o.remove("provinceId");
        o.remove("amphurId");
        o.remove("carAvailable");
        for (JsonElement e : data.getAsJsonArray("provinces")) {
            if (str(e.getAsJsonObject(), "id").equals(str(p, "provinceId"))) {
                o.addProperty("province", str(e.getAsJsonObject(), "th"));
            }
        }
        for (JsonElement e : data.getAsJsonArray("amphurs")) {
            if (str(e.getAsJsonObject(), "id").equals(str(p, "amphurId"))) {
                o.addProperty("district", str(e.getAsJsonObject(), "th"));
            }
        }
        return o;
    }

    private Reply places(Call call) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("places")) {
            JsonObject p = e.getAsJsonObject();
            String title = call.query("title");
            if ((!given(call.query("poi_category_name")) || call.query("poi_category_name").equalsIgnoreCase(str(p, "category")))
                    && (!given(call.query("province_id")) || call.query("province_id").equals(str(p, "provinceId")))
                    && (!given(call.query("district_id")) || call.query("district_id").equals(str(p, "amphurId")))
                    && (!given(title) || str(p, "title").toLowerCase().contains(title.toLowerCase()))
                    && (!"true".equals(call.query("is_car_available")) || p.get("carAvailable").getAsBoolean())) {
                found.add(p);
            }
        }
        if (given(call.query("lat")) && given(call.query("long"))) {
            double lat = Double.parseDouble(call.query("lat"));
            double lon = Double.parseDouble(call.query("long"));
            found.sort(Comparator.comparingDouble(p -> Math.pow(Double.parseDouble(str(p, "lat")) - lat, 2)
                    + Math.pow(Double.parseDouble(str(p, "lon")) - lon, 2)));
        }
        int limit = given(call.query("limit")) ? Integer.parseInt(call.query("limit")) : found.size();
        int page = given(call.query("page")) ? Integer.parseInt(call.query("page")) : 0;
        JsonArray records = new JsonArray();
        for (int i = page * limit; i >= 0 && i < Math.min(found.size(), (page + 1) * limit); i++) {
            records.add(view(found.get(i)));
        }
        JsonObject result = new JsonObject();
        result.add("records", records);
        return Reply.ok(data(result));
    }

    private Reply place(Call call) {
        for (JsonElement e : data.getAsJsonArray("places")) {
            if (call.param(0).equals(str(e.getAsJsonObject(), "id"))) {
                return Reply.ok(data(view(e.getAsJsonObject())));
            }
        }
        return Reply.error(404, "not_found", "No place " + call.param(0));
    }
}
