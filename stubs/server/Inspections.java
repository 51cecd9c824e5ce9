/*
 * Keeps car inspections in memory, in insertion order and keyed by id, with all shared maps
 * guarded by locking on the inspections map. The constructor seeds three inspections, and register
 * adds more with ids from CI0004 on. Each inspection holds an "AROUND" group with four required
 * side slots of type "1" and an "EXTRA" group. Status is derived on every read: any rejected slot
 * gives REJECTED, all slots approved gives APPROVED, a type "1" slot still waiting gives
 * WAIT_FOR_PHOTO, and anything else gives WAIT_FOR_INSPECT. At inspection level, REJECTED is shown
 * as WAIT_FOR_PHOTO, with a separate rejected flag. The update call decodes every sent photo first
 * and returns an error code before any slot changes. It then fills known slots or adds new ones,
 * and keeps their bytes under the path that image serves.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.server.StandInServer.Call;
import stubs.server.StandInServer.Reply;

/**
 * Stand-in server part: car inspections by photos (the carInspection calls). Each inspection has
 * photo groups ("AROUND": the four sides, type "1", and decorations, type "2"; "EXTRA": other
 * photos); the update call stores the sent photos (base64) and answers with a response code. Three
 * inspections are there from the start: CI0001 waits for photos (it lists one decoration slot),
 * CI0002 waits for a new front photo (the first was rejected), CI0003 is inspected by the insurer
 * ("DHIP"). Registering
 * (carInspection/data) adds more. The stored photos are served at the paths the detail list gives.
 */
final class Inspections {

    private static final String C = "/mobileAPI-3.1/carInspection/";
    private static final String IMAGE_PATH = "carInspection/image/";

    private static final class Slot {
        String id, type, side, sideDesc, status, remark, image;
    }

    private static final class Inspection {
        String id, policyNumber, licenseNumber, province, chassis, inspector;
        long date = 1_700_000_000_000L;
        final Map<String, String> groupDesc = new LinkedHashMap<>();
        final Map<String, List<Slot>> groups = new LinkedHashMap<>();
    }

    private static final String[][] SIDES = {
            {"FRONT", "Front"}, {"BACK", "Back"}, {"LEFT", "Left side"}, {"RIGHT", "Right side"}};

    private final Map<String, Inspection> inspections = new LinkedHashMap<>();
    private final Map<String, byte[]> images = new LinkedHashMap<>();
    private final AtomicInteger next = new AtomicInteger(4);
    private final AtomicInteger nextSlot = new AtomicInteger(1);

    Inspections() {
        Inspection waiting = add("CI0001", "P0001", "1กข 1234", "กรุงเทพมหานคร", "MRHGM6", "SELF");
        waiting.groups.get("AROUND").add(slot("2", "DECORATION", "Dashboard camera", "WAIT_FOR_PHOTO"));
        Inspection rejected = add("CI0002", "P0002", "2กค 5678", "เชียงใหม่", "MRHGM7", "SELF");
        for (Slot s : rejected.groups.get("AROUND")) {
            s.status = s.side.equals("FRONT") ? "REJECTED" : "APPROVED";
            s.remark = s.side.equals("FRONT") ? "The photo is blurred." : null;
        }
        add("CI0003", "P0003", "3กง 9012", "กรุงเทพมหานคร", "MRHGM8", "DHIP");
    }

    void routes(StandInServer s) {
        s.route("GET", C + "hasCarInspectionData/{paramType}", this::hasData);
        s.route("GET", C + "{locale}/purchaseSource", call -> Reply.ok(purchaseSources()));
        s.route("GET", C + "{locale}/bankBranchName", this::branchName);
        s.route("POST", C + "data", this::register);
        s.route("POST", C + "{locale}/findCarInspectionList", this::find);
        s.route("POST", C + "{locale}/carImageList", this::groupList);
        s.route("PUT", C + "{locale}/carImageDetailList", this::detailList);
        s.route("POST", C + "{locale}/update", this::update);
        for (String root : new String[]{"/api-3.1/", "/serviceAPI/", "/serviceAPI-3.1/"}) {
            s.route("GET", root + IMAGE_PATH + "{orderId}/{slotId}", this::image);
        }
    }

    private Inspection add(String id, String policy, String license, String province, String chassis, String inspector) {
        Inspection i = new Inspection();
        i.id = id;
        i.policyNumber = policy;
        i.licenseNumber = license;
        i.province = province;
        i.chassis = chassis;
        i.inspector = inspector;
        List<Slot> around = new ArrayList<>();
        for (String[] side : SIDES) {
            around.add(slot("1", side[0], side[1], "WAIT_FOR_PHOTO"));
        }
        i.groups.put("AROUND", around);
        i.groupDesc.put("AROUND", "Around the car");
        i.groups.put("EXTRA", new ArrayList<>());
        i.groupDesc.put("EXTRA", "Other photos");
        synchronized (inspections) {
            inspections.put(id, i);
        }
        return i;
    }

    private Slot slot(String type, String side, String sideDesc, String status) {
        Slot s = new Slot();
        s.id = "S" + nextSlot.getAndIncrement();
        s.type = type;
        s.side = side;
        s.sideDesc = sideDesc;
        s.status = status;
        return s;
    }

    private Inspection get(String id) {
        synchronized (inspections) {
            return id == null ? null : inspections.get(id);
        }
    }

    /** REJECTED if a photo is rejected, WAIT_FOR_PHOTO while a required one (type "1") is missing. */
    private static String status(List<Slot> slots) {
        boolean allApproved = !slots.isEmpty();
        String status = "WAIT_FOR_INSPECT";
        for (Slot s : slots) {
            allApproved &= "APPROVED".equals(s.status);
            if ("REJECTED".equals(s.status)) {
                return "REJECTED";
            }
            if ("1".equals(s.type) && "WAIT_FOR_PHOTO".equals(s.status)) {
                status = "WAIT_FOR_PHOTO";
            }
        }
        return allApproved ? "APPROVED" : status;
    }

    /** An inspection with a rejected photo waits for a new one (and says it was rejected). */
    private static String status(Inspection i) {
        String status = status(all(i));
        return "REJECTED".equals(status) ? "WAIT_FOR_PHOTO" : status;
    }

    private static List<Slot> all(Inspection i) {
        List<Slot> all = new ArrayList<>();
        for (List<Slot> slots : i.groups.values()) {
            all.addAll(slots);
        }
        return all;
    }

    private static String describe(String status) {
        switch (status) {
            case "REJECTED": return "Photos rejected";
            case "APPROVED": return "Approved";
            case "WAIT_FOR_PHOTO": return "Waiting for photos";
            default: return "Waiting for inspection";
        }
    }

    private Reply hasData(Call call) {
        String type = call.param(0);
        String value = call.query("keyValue1");
        JsonObject o = new JsonObject();
        o.addProperty("value", "N");
        synchronized (inspections) {
            for (Inspection i : inspections.values()) {
                boolean match = "1".equals(type) ? i.policyNumber.equals(value)
                        : "2".equals(type) ? i.licenseNumber.equals(value) && i.province.equals(call.query("keyValue2"))
                        : i.chassis.equalsIgnoreCase(String.valueOf(value));
                if (match) {
                    o.addProperty("value", "Y");
                    o.addProperty("refferenceId", i.id);
                }
            }
        }
        return Reply.ok(o);
    }

    private static JsonObject purchaseSources() {
        JsonArray list = new JsonArray();
        String[][] sources = {{"DIRECT", "Direct", "false"}, {"BANK", "Bank branch", "true"}};
        for (String[] s : sources) {
            JsonObject o = new JsonObject();
            o.addProperty("id", s[0]);
            o.addProperty("label", s[1]);
            o.addProperty("isEnabled", Boolean.parseBoolean(s[2]));
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("purchaseSourceItemList", list);
        return o;
    }

    private Reply branchName(Call call) {
        JsonObject o = new JsonObject();
        boolean known = "BANK".equals(call.query("purchaseSource")) && "0001".equals(call.query("branchCode"));
        o.addProperty("branchName", known ? "Silom" : "");
        return Reply.ok(o);
    }

    /** A new inspection; paramType "2" (licence) or "3" (chassis) when that car is already registered. */
    private Reply register(Call call) {
        JsonObject b = call.json();
        String license = text(b, "licenseNo");
        String province = text(b, "licenseProvince");
        String chassis = text(b, "chassisNo");
        JsonObject o = new JsonObject();
        if (license.isEmpty() || province.isEmpty() || text(b, "firstName").isEmpty()) {
            return Reply.ok(o);
        }
        synchronized (inspections) {
            for (Inspection i : inspections.values()) {
                if (i.licenseNumber.equals(license) && i.province.equals(province)) {
                    o.addProperty("paramType", "2");
                    return Reply.ok(o);
                }
                if (!chassis.isEmpty() && i.chassis.equalsIgnoreCase(chassis)) {
                    o.addProperty("paramType", "3");
                    return Reply.ok(o);
                }
            }
        }
        Inspection i = add(String.format("CI%04d", next.getAndIncrement()), "", license, province, chassis, "SELF");
        o.addProperty("refferenceId", i.id);
        return Reply.ok(o);
    }

    private Reply find(Call call) {
        JsonArray list = new JsonArray();
        JsonElement ids = call.json().get("orderIdList");
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement e : ids.getAsJsonArray()) {
                Inspection i = get(text(e.getAsJsonObject(), "orderId"));
                if (i == null) {
                    continue;
                }
                String status = status(i);
                JsonObject o = new JsonObject();
                o.addProperty("transactionId", i.id);
                o.addProperty("refDesc", "Inspection " + i.id);
                o.addProperty("tranasctionDate", String.valueOf(i.date));
                o.addProperty("licenseNumber", i.licenseNumber);
                o.addProperty("province", i.province);
                o.addProperty("policyNumber", i.policyNumber);
                o.addProperty("status", status);
                o.addProperty("statusDesc", describe(status));
                o.addProperty("isActiveAck", "Y");
                o.addProperty("packageName", "Class 1");
                o.addProperty("inspector", i.inspector);
                o.addProperty("rejected", "REJECTED".equals(status(all(i))));
                list.add(o);
            }
        }
        JsonObject o = new JsonObject();
        o.add("inspection", list);
        return Reply.ok(o);
    }

    private Reply groupList(Call call) {
        Inspection i = get(call.query("orderId"));
        if (i == null) {
            return Reply.error(404, "not_found", "No inspection " + call.query("orderId"));
        }
        JsonArray list = new JsonArray();
        int seq = 1;
        for (Map.Entry<String, List<Slot>> group : i.groups.entrySet()) {
            String status = group.getValue().isEmpty() ? "WAIT_FOR_PHOTO" : status(group.getValue());
            JsonObject o = new JsonObject();
            o.addProperty("seq", String.valueOf(seq++));
            o.addProperty("group", group.getKey());
            o.addProperty("groupDesc", i.groupDesc.get(group.getKey()));
            o.addProperty("status", status);
            o.addProperty("statusDesc", describe(status));
            o.addProperty("rejected", "REJECTED".equals(status));
            list.add(o);
        }
        JsonObject o = header(i);
        o.add("images", list);
        return Reply.ok(o);
    }

    private JsonObject header(Inspection i) {
        String status = status(i);
        JsonObject o = new JsonObject();
        o.addProperty("orderId", i.id);
        o.addProperty("licenseNumber", i.licenseNumber);
        o.addProperty("province", i.province);
        o.addProperty("status", status);
        o.addProperty("statusDesc", describe(status));
        return o;
    }

    /** A group's photo slots; a group with no photos yet has one empty entry (no sideDesc). */
    private Reply detailList(Call call) {
        Inspection i = get(call.query("orderId"));
        List<Slot> slots = i == null ? null : i.groups.get(call.query("group"));
        if (slots == null) {
            return Reply.error(404, "not_found", "No photo group " + call.query("group"));
        }
        JsonArray list = new JsonArray();
        synchronized (inspections) {
            for (Slot s : slots) {
                JsonObject o = new JsonObject();
                o.addProperty("id", s.id);
                o.addProperty("date", String.valueOf(i.date));
                o.addProperty("type", s.type);
                o.addProperty("side", s.side);
                o.addProperty("sideDesc", s.sideDesc);
                o.addProperty("status", s.status);
                o.addProperty("remark", s.remark);
                o.addProperty("image", s.image);
                list.add(o);
            }
        }
        if (list.size() == 0) {
            list.add(new JsonObject());
        }
        JsonObject o = header(i);
        o.addProperty("group", call.query("group"));
        o.addProperty("date", String.valueOf(i.date));
        o.addProperty("isActiveAck", "Y");
        o.addProperty("packageName", "Class 1");
        o.addProperty("inspector", i.inspector);
        o.add("images", list);
        return Reply.ok(o);
    }

    /**
     * Stores the sent photos: a known id replaces that slot's photo, an empty or unknown id adds a
     * slot. Nothing is stored when a photo is missing or is not base64, or the inspection is closed.
     */
    private Reply update(Call call) {
        JsonObject b = call.json();
        Inspection i = get(text(b, "orderId"));
        List<Slot> slots = i == null ? null : i.groups.get(text(b, "group"));
        if (slots == null) {
            return answer("404", "No inspection with this order number.");
        }
        if ("APPROVED".equals(status(i))) {
            return answer("409", "This inspection is already approved.");
        }
        JsonElement sent = b.get("images");
        if (sent == null || !sent.isJsonArray() || sent.getAsJsonArray().size() == 0) {
            return answer("400", "No photos were sent.");
        }
        Map<JsonObject, byte[]> photos = new LinkedHashMap<>();
        for (JsonElement e : sent.getAsJsonArray()) {
            JsonObject p = e.getAsJsonObject();
            try {
                byte[] bytes = Base64.getMimeDecoder().decode(text(p, "image"));
                if (bytes.length == 0) {
                    return answer("400", "A photo is missing: " + text(p, "sideDesc") + ".");
                }
                photos.put(p, bytes);
            } catch (IllegalArgumentException ex) {
                return answer("400", "A photo could not be read: " + text(p, "sideDesc") + ".");
            }
        }
        synchronized (inspections) {
            for (Map.Entry<JsonObject, byte[]> photo : photos.entrySet()) {
                JsonObject p = photo.getKey();
                Slot slot = null;
                for (Slot s : slots) {
                    if (s.id.equals(text(p, "id"))) {
                        slot = s;
                    }
                }
                if (slot == null) {
                    slot = slot(text(p, "type").isEmpty() ? "1" : text(p, "type"), text(p, "side"), text(p, "sideDesc"), "");
                    slots.add(slot);
                }
                slot.status = "WAIT_FOR_INSPECT";
                slot.remark = text(p, "remark");
                slot.image = IMAGE_PATH + i.id + "/" + slot.id;
                images.put(slot.image, photo.getValue());
            }
        }
        return answer("200", "Your photos have been sent for inspection.");
    }

    private Reply image(Call call) {
        byte[] bytes;
        synchronized (inspections) {
            bytes = images.get(IMAGE_PATH + call.param(0) + "/" + call.param(1));
        }
        return bytes == null ? Reply.error(404, "not_found", call.path) : new Reply(200, bytes, "image/jpeg");
    }

    private static Reply answer(String code, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("responseCode", code);
        o.addProperty("responseDesc", description);
        return Reply.ok(o);
    }

    private static String text(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
