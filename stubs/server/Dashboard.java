package stubs.server;

import com.google.gson.JsonObject;

import stubs.server.StandInServer.Call;
import stubs.server.StandInServer.Reply;

import static stubs.server.Accounts.str;

/**
 * Stand-in server part: the dashboard's reward point page (rewardpoint/mobile/webview), the address
 * of the privilege web site that the app opens in the phone's browser; from dashboard.json.
 */
final class Dashboard {

    private static final String M = "/mobileAPI-3.1/";

    private final JsonObject data;

    Dashboard(JsonObject data) {
        this.data = data;
    }

    void routes(StandInServer s) {
        s.route("GET", M + "rewardpoint/mobile/webview", this::rewardWeb);
    }

    private Reply rewardWeb(Call call) {
        JsonObject o = new JsonObject();
        o.addProperty("url", str(data, "rewardPointWeb"));
        return Reply.ok(o);
    }
}
