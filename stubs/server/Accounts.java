/*
 * Keeps all state in memory: users as JSON objects keyed by username, tokens keyed by their value,
 * and a clock offset that passTime adds to so that token expiry can be reached without waiting.
 * routes binds the handlers to their paths. Handlers that need sign-in first resolve the
 * Authorization header with token, pass the result to refuse, and return its 401 reply when that
 * reply is not null. refusal and signedIn give the same check to the other server parts. New users
 * get ids from a counter that starts at 1001, and profile replies leave out the password, the PIN
 * and the reset code.
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.server.StandInServer.Call;
import stubs.server.StandInServer.Reply;

/**
 * Stand-in server part: client credentials, users, tokens, passwords, PINs and device tokens (the
 * calls of LoginApi, ProfileApi and the /auth/api and deviceTokenVerification calls of Interface),
 * and Facebook sign-in for the accounts of the graph stand-in.
 */
final class Accounts {

    /** The "not in system" text the app's reset flow compares with. */
    static final String USER_NOT_FOUND = "ชื่อผู้ใช้ไม่อยู่ในระบบ";
    private static final String M = "/mobileAPI-3.1/";

    private static final class Token {
        final String value;
        final String refresh = UUID.randomUUID().toString();
        final String username;
        final long expiresAt;
        boolean revoked;

        Token(String username, long expiresAt) {
            this.value = UUID.randomUUID().toString();
            this.username = username;
            this.expiresAt = expiresAt;
        }
    }

    private final JsonObject clients;
    private final JsonObject facebookUsers;
    private final JsonObject registerCodes;
    private final int tokenSeconds;
    private volatile String version;
    private final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    private final Map<String, Token> tokens = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1001);
    private final SecureRandom random = new SecureRandom();
    private volatile long clockOffset;

    Accounts(JsonObject data) {
        clients = data.getAsJsonObject("clients");
        facebookUsers = data.getAsJsonObject("facebookUsers");
        registerCodes = data.getAsJsonObject("registerCodes");
        tokenSeconds = data.get("tokenSeconds").getAsInt();
        version = data.get("version").getAsString();
    }

    void publishVersion(String version) {
        this.version = version;
    }

    void passTime(long seconds) {
        clockOffset += seconds * 1000;
    }

    private long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    void routes(StandInServer s) {
        s.route("POST", "/tip/api/auth", this::auth);
        s.route("POST", "/tip/api/auth_facebook", this::authFacebook);
        s.route("POST", "/tip/api/users/register", this::register);
        s.route("POST", "/tip/api/users/reset_password", this::resetPassword);
        s.route("POST", "/tip/api/users/{id}/change_password", this::changePassword);
        s.route("POST", "/tip/api/logout", this::logout);
        s.route("GET", "/tip/api/me", this::me);
        s.route("GET", "/auth/api/me", this::me);
        s.route("PUT", "/tip/api/users/{id}", this::editProfile);
        s.route("PUT", "/auth/api/users/{id}/update", this::updateEmail);
        s.route("POST", "/auth/api/users/validate/pin", this::checkPin);
        s.route("PUT", "/auth/api/users/pin", this::setPin);
        s.route("GET", M + "deviceTokenVerification/{platform}/{deviceToken}", this::deviceToken);
        s.route("GET", M + "promotion/{locale}/register", this::registerCode);
    }

    // ------------------------- tokens ------------------------- //

    /** The client id of a valid Basic header, or null. */
    private String client(Call call) {
        String header = call.header("Authorization");
        if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) {
            return null;
        }
        String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        int colon = pair.indexOf(':');
        if (colon < 0) {
            return null;
        }
        String id = pair.substring(0, colon);
        JsonElement secret = clients.get(id);
        return secret != null && secret.getAsString().equals(pair.substring(colon + 1)) ? id : null;
    }

    /**
     * The token of the Authorization header, in the forms the app sends: "Bearer t", "bearer t"
     * (token type + token), "accesstoken t" and the raw token. Null when missing or unknown.
     */
    private Token token(Call call) {
        String header = call.header("Authorization");
        if (header == null) {
            return null;
        }
        String value = header.trim();
        int space = value.indexOf(' ');
        if (space > 0) {
            String scheme = value.substring(0, space);
            if (!scheme.equalsIgnoreCase("Bearer") && !scheme.equalsIgnoreCase("accesstoken")) {
                return null;
            }
            value = value.substring(space + 1).trim();
        }
        Token t = tokens.get(value);
        return t == null || t.revoked ? null : t;
    }

    /** 401 for a call that needs a token and has none that is valid, else null. */
    private Reply refuse(Call call, Token t) {
        if (call.header("Authorization") == null) {
            return Reply.error(401, "unauthorized", "Full authentication is required to access this resource");
        }
        if (t == null) {
            return Reply.error(401, "invalid_token", "Invalid access token");
        }
        if (t.expiresAt <= now()) {
            return Reply.error(401, "invalid_token", "Access token expired: " + t.value);
        }
        return null;
    }

    private JsonObject tokenBody(Token t) {
        JsonObject o = new JsonObject();
        o.addProperty("access_token", t.value);
        o.addProperty("token_type", "bearer");
        o.addProperty("refresh_token", t.refresh);
        o.addProperty("expires_in", Math.max(0, (t.expiresAt - now()) / 1000));
        o.addProperty("scope", t.username == null ? "client" : "user");
        return o;
    }

    private Token issue(String username) {
        Token t = new Token(username, now() + tokenSeconds * 1000L);
        tokens.put(t.value, t);
        return t;
    }

    /** For other parts of the server: the 401 reply a call without a valid token gets, or null. */
    Reply refusal(Call call) {
        return refuse(call, token(call));
    }

    /** For other parts of the server: the signed-in user of the call, or null (guest or bad token). */
    JsonObject signedIn(Call call) {
        Token t = token(call);
        return t == null || t.expiresAt <= now() ? null : user(t);
    }

    // ------------------------- auth ------------------------- //

    private Reply auth(Call call) {
        String client = client(call);
        if (client == null) {
            return Reply.error(401, "invalid_client", "Bad client credentials");
        }
        Map<String, String> form = call.form();
        String grant = form.get("grant_type");
        if ("client_credentials".equals(grant)) {
            return Reply.ok(tokenBody(issue(null)));
        }
        if (!"password".equals(grant)) {
            return Reply.error(400, "unsupported_grant_type", "Unsupported grant type: " + grant);
        }
        JsonObject user = users.get(String.valueOf(form.get("username")));
        String password = form.get("password");
        if (user == null || password == null || !(password.equals(str(user, "password"))
                || password.equals(str(user, "resetPasswordCode")))) {
            return Reply.error(400, "invalid_grant", "Bad credentials");
        }
        return Reply.ok(tokenBody(issue(str(user, "username"))));
    }

    /**
     * Signs in with a Facebook access token ("Bearer t"), known to the graph stand-in (data.json
     * "facebookUsers"; an unknown one is refused as a failed password sign-in is); the first time, a
     * user is made for the Facebook account, its graph names as its Thai and English names
     * (facebookFirsttime "Y", so the app asks for an email).
     */
    private Reply authFacebook(Call call) {
        String header = call.header("Authorization");
        JsonElement account = header == null || !header.startsWith("Bearer ") ? null
                : facebookUsers.get(header.substring(7).trim());
        if (account == null) {
            return Reply.error(400, "invalid_grant", "Bad credentials");
        }
        JsonObject fb = account.getAsJsonObject();
        String username = "fb" + str(fb, "id");
        JsonObject user = users.get(username);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("id", nextId.getAndIncrement());
            user.addProperty("username", username);
            user.addProperty("firstName", str(fb, "first_name"));
            user.addProperty("lastName", str(fb, "last_name"));
            user.addProperty("firstNameEn", str(fb, "first_name"));
            user.addProperty("lastNameEn", str(fb, "last_name"));
            user.addProperty("customerType", "Member");
            user.addProperty("status", "A");
            user.addProperty("facebookFirsttime", "Y");
            JsonObject had = users.putIfAbsent(username, user);
            user = had == null ? user : had;
        } else {
            user.addProperty("facebookFirsttime", "N");
        }
        return Reply.ok(tokenBody(issue(username)));
    }

    private Reply logout(Call call) {
        Token t = token(call);
        Reply refused = refuse(call, t);
        if (refused != null) {
            return refused;
        }
        t.revoked = true;
        JsonObject o = new JsonObject();
        o.addProperty("message", "Logout success");
        return Reply.ok(o);
    }

    // ------------------------- users ------------------------- //

    private Reply register(Call call) {
        Token t = token(call);
        Reply refused = refuse(call, t);
        if (refused != null) {
            return refused;
        }
        JsonObject body = call.json();
        String username = str(body, "username");
        JsonObject result = new JsonObject();
        if (username == null || username.isEmpty() || str(body, "password") == null) {
            result.addProperty("responseCode", "-1");
            result.addProperty("responseDesc", "Username and password are required");
        } else if (users.containsKey(username) || userByEmail(str(body, "email")) != null) {
            result.addProperty("responseCode", "-1");
            result.addProperty("responseDesc", "This username or email is already registered");
        } else {
            JsonObject user = body.deepCopy();
            user.addProperty("id", nextId.getAndIncrement());
            user.addProperty("customerType", "Member");
            user.addProperty("status", "A");
            user.addProperty("refCode", "R" + user.get("id").getAsInt());
            if (users.putIfAbsent(username, user) != null) {
                result.addProperty("responseCode", "-1");
                result.addProperty("responseDesc", "This username or email is already registered");
            } else {
                result.addProperty("responseCode", "200");
                result.addProperty("responseDesc", "Success");
            }
        }
        return Reply.ok(result);
    }

    private JsonObject userByEmail(String email) {
        if (email == null) {
            return null;
        }
        for (JsonObject u : users.values()) {
            if (email.equalsIgnoreCase(str(u, "email"))) {
                return u;
            }
        }
        return null;
    }

    /** The signed-in user of a valid user token, or null. */
    private JsonObject user(Token t) {
        return t == null || t.username == null ? null : users.get(t.username);
    }

    private Reply profile(JsonObject user) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : user.entrySet()) {
            if (!e.getKey().equals("password") && !e.getKey().equals("pin")
                    && !e.getKey().equals("resetPasswordCode")) {
                o.add(e.getKey(), e.getValue());
            }
        }
        o.addProperty("responseCode", "200");
        o.addProperty("responseDesc", "Success");
        return Reply.ok(o);
    }

    private Reply me(Call call) {
        Token t = token(call);
        Reply refused = refuse(call, t);
        if (refused != null) {
            return refused;
        }
        JsonObject user = user(t);
        return user == null ? Reply.error(403, "access_denied", "No user for a client token") : profile(user);
    }

    /** The user of the token when it is the user of the {id} path, else null. */
    private JsonObject owner(Token t, String id) {
        JsonObject user = user(t);
        return user != null && user.get("id").getAsString().equals(id) ? user : null;
    }

    private Reply editProfile(Call call) {
        Token t = token(call);
        Reply refused = refuse(call, t);
        if (refused != null) {
            return refused;
        }
        JsonObject user = owner(t, call.param(0));
        if (user == null) {
            return Reply.error(403, "access_denied", "Access is denied");
        }
        JsonObject body = call.json();
        JsonObject other = userByEmail(str(body, "email"));
        if (other != null && other != user) {
            JsonObject o = new JsonObject();
            o.addProperty("responseCode", "-1");
            o.addProperty("responseDesc", "This email is already registered");
            return Reply.ok(o);
        }
        synchronized (user) {
            for (Map.Entry<String, JsonElement> e : body.entrySet()) {
                if (!e.getValue().isJsonNull() && !e.getKey().equals("id") && !e.getKey().equals("username")
                        && !e.getKey().equals("password")) {
                    user.add(e.getKey(), e.getValue());
                }
            }
        }
        return profile(user);
    }

    private Reply updateEmail(Call call) {
        Token t = token(call);
        Reply refused = refuse(call, t);
        if (refused != null) {
            return refused;
        }
        JsonObject user = owner(t, call.param(0));
        if (user == null) {
            return Reply.error(403, "access_denied", "Access is denied");
        }
        String email = call.query("email");
        JsonObject other = userByEmail(email);
        if (email == null || email.isEmpty() || (other != null && other != user)) {
            JsonObject o = new JsonObject();
            o.addProperty("responseCode", "-1");
            o.addProperty("responseDesc", email == null || email.isEmpty() ? "Email is required"
                    : "This email is already registered");
            return Reply.ok(o);
        }
        user.addProperty("email", email);
        return profile(user);
    }

    // ------------------------- passwords ------------------------- //

    private Reply resetPassword(Call call) {
        Token t = token(call);
        Reply refused = refuse(call, t);
        if (refused != null) {
            return refused;
        }
        String name = str(call.json(), "username");
        JsonObject user = name == null ? null : users.containsKey(name) ? users.get(name) : userByEmail(name);
        JsonObject o = new JsonObject();
        if (user == null) {
            o.addProperty("message", USER_NOT_FOUND);
        } else {
            // The code goes to the user's email; it serves as a one-time password for the login.
            user.addProperty("resetPasswordCode", String.format("%06d", random.nextInt(1000000)));
            o.addProperty("message", "A reset code has been sent to " + str(user, "email"));
        }
        return Reply.ok(o);
    }

    /** The user's mailbox: the reset code the last reset mail carried, or null. */
    String mailedResetCode(String username) {
        JsonObject user = users.get(username);
        return user == null ? null : str(user, "resetPasswordCode");
    }

    private Reply changePassword(Call call) {
        Token t = token(call);
        Reply refused = refuse(call, t);
        if (refused != null) {
            return refused;
        }
        JsonObject user = owner(t, call.param(0));
        if (user == null) {
            return Reply.error(403, "access_denied", "Access is denied");
        }
        JsonObject body = call.json();
        String newPassword = str(body, "newPassword");
        if (newPassword == null || newPassword.isEmpty() || !newPassword.equals(str(body, "confirmationPassword"))) {
            return Reply.error(400, "invalid_request", "The new password and its confirmation differ");
        }
        String old = str(body, "oldPassword");
        String code = str(body, "resetPasswordCode");
        boolean allowed = old != null ? old.equals(str(user, "password"))
                : code != null && code.equals(str(user, "resetPasswordCode"));
        if (!allowed) {
            return Reply.error(400, "invalid_request", old != null ? "The old password is wrong" : "The reset code is wrong");
        }
        user.addProperty("password", newPassword);
        user.remove("resetPasswordCode");
        JsonObject o = new JsonObject();
        o.addProperty("response", "Password changed");
        return Reply.ok(o);
    }

    // ------------------------- PIN and device ------------------------- //

    /** flag 0 asks whether a PIN is set, flag 1 checks the given PIN: "00" yes, "01" no. */
    private Reply checkPin(Call call) {
        Token t = token(call);
        Reply refused = refuse(call, t);
        if (refused != null) {
            return refused;
        }
        JsonObject user = user(t);
        if (user == null || !str(user, "username").equals(call.query("userName"))) {
            return Reply.error(403, "access_denied", "Access is denied");
        }
        String pin = str(user, "pin");
        boolean ok = "0".equals(call.query("flag")) ? pin != null : pin != null && pin.equals(call.form().get("pin"));
        return pinReply(ok ? "00" : "01", ok ? "Success" : "0".equals(call.query("flag")) ? "No PIN is set" : "PIN is not valid");
    }

    private Reply setPin(Call call) {
        Token t = token(call);
        Reply refused = refuse(call, t);
        if (refused != null) {
            return refused;
        }
        JsonObject user = user(t);
        if (user == null || !str(user, "username").equals(call.query("userName"))) {
            return Reply.error(403, "access_denied", "Access is denied");
        }
        String pin = call.form().get("pin");
        if (pin == null || !pin.matches("\\d{6}")) {
            return pinReply("400", "PIN must be 6 digits");
        }
        user.addProperty("pin", pin);
        return pinReply("200", "Success");
    }

    private static Reply pinReply(String code, String desc) {
        JsonObject o = new JsonObject();
        o.addProperty("resultCode", code);
        o.addProperty("resultDesc", desc);
        return Reply.ok(o);
    }

    /** The device-token registration: tells the current app version. */
    private Reply deviceToken(Call call) {
        JsonObject o = new JsonObject();
        o.addProperty("version", version);
        return Reply.ok(o);
    }

    /** A register code from data.json ("registerCodes") with the department that owns it. */
    private Reply registerCode(Call call) {
        JsonElement owner = call.query("code") == null ? null : registerCodes.get(call.query("code"));
        JsonObject o = new JsonObject();
        o.addProperty("responseCode", owner == null ? "500" : "200");
        o.addProperty("responseDesc", owner == null ? "The register code is not valid" : "Success");
        if (owner != null) {
            o.addProperty("depIDOwner", owner.getAsString());
        }
        return Reply.ok(o);
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
