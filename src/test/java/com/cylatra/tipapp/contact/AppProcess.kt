package com.cylatra.tipapp.contact

import android.app.Activity
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import com.google.gson.JsonParser
import com.karumi.dexter.DexterActivity
import okhttp3.Credentials
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StandInServer

/** What a phone does at the process start: the manifest's content providers (Firebase's start). */
internal fun startProviders() {
    val app = RuntimeEnvironment.getApplication()
    // providers is null when the manifest declares none, hence the safe call; each provider is
    // created from its class name and bound to its authority, which runs its onCreate.
    app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
        @Suppress("UNCHECKED_CAST")
        Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>, it.authority)
    }
}

/**
 * Runs every task already due on the paused main looper; without it, posted callbacks and handlers
 * never run in these tests.
 */
internal fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until [done] (server answers come on other threads), at most 30 s. */
internal fun waitFor(what: String, done: () -> Boolean) {
    val end = System.currentTimeMillis() + 30_000
    while (!done()) {
        if (System.currentTimeMillis() > end) throw AssertionError("no $what")
        idle()
        // The short sleep lets server threads deliver before done is checked again.
        Thread.sleep(20)
    }
}

/** Opens the screen of [intent] as the system would. */
internal fun open(intent: Intent): Activity {
    @Suppress("UNCHECKED_CAST")
    val cls = Class.forName(intent.component!!.className) as Class<Activity>
    // setup() takes the screen through create, start, resume and visible, so the returned screen
    // is already laid out.
    return Robolectric.buildActivity(cls, intent).setup().get()
}

/** The screen the given one started last. */
internal fun next(from: Activity): Activity = open(shadowOf(from).nextStartedActivity)

/** Opens the permission screens Dexter started, until a screen named [until] is started; that screen's intent. */
internal fun answerDexter(until: String?): Intent? {
    val app = RuntimeEnvironment.getApplication()
    while (true) {
        idle()
        // Each read takes one intent off the queue, so answerDexter(null) drains the queue and
        // opens every Dexter screen it finds; other screens are dropped.
        val intent = shadowOf(app).nextStartedActivity ?: return null
        if (intent.component?.className == until) return intent
        // Opening Dexter's screen lets it answer the pending request, and that may start further
        // screens, which the next turn of the loop picks up.
        if (intent.component?.className == DexterActivity::class.java.name) open(intent)
    }
}

/** Registers a user on the stand-in server and signs in, as the app's login would; the token. */
internal fun tokenOfNewUser(server: StandInServer, user: String): String {
    val http = OkHttpClient()
    // The first token comes from a client_credentials grant and is used only as the Bearer for
    // registration.
    val clientToken = token(server, http, "<registration-client-id>", FormBody.Builder().add("grant_type", "client_credentials"))
    http.newCall(Request.Builder().url(server.url() + "/tip/api/users/register?locale=EN&isNewFlowRegister=Y")
            .header("Authorization", "Bearer $clientToken")
            .post(RequestBody.create(MediaType.parse("application/json"), user)).build()).execute().close()
    val username = JsonParser.parseString(user).asJsonObject.get("username").asString
    val password = JsonParser.parseString(user).asJsonObject.get("password").asString
    return token(server, http, "<client-id>", FormBody.Builder().add("grant_type", "password")
            .add("username", username).add("password", password))
}

/**
 * Posts the form to /tip/api/auth with Basic client credentials and returns the access_token field
 * of the JSON answer; use closes the response even on that early return.
 */
private fun token(server: StandInServer, http: OkHttpClient, client: String, form: FormBody.Builder): String {
    http.newCall(Request.Builder().url(server.url() + "/tip/api/auth")
            .header("Authorization", Credentials.basic(client, "<client-secret>"))
            .post(form.build()).build()).execute().use {
        return JsonParser.parseString(it.body()!!.string()).asJsonObject.get("access_token").asString
    }
}
