/*
 * Each profile test gets a fresh server and a clean sign-in state, plus helpers that drive screens
 * under Robolectric. startServer starts the server, points the LocalServerInterceptor property at
 * its URL and resets Token, User and Session. stopServer closes every screen opened through open
 * or next, then stops the server. signIn talks to the server directly over OkHttp (client token,
 * register, password login) and hands the tokens to Token. The screens then make their own calls,
 * and waitFor, alert and choose run the main looper until their answers show.
 */
package com.cylatra.tipapp.profile

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.cylatra.tipapp.builderblock.network.tool.LocalServerInterceptor
import com.cylatra.tipapp.callbacksOnMainThread
import com.cylatra.tipapp.typeKeys
import com.cylatra.tipapp.builderblock.widget.TipEditText
import com.cylatra.tipapp.builderblock.widget.TipSpinner
import com.cylatra.tipapp.service.common.Session
import com.cylatra.tipapp.singleton_info.Token
import com.cylatra.tipapp.singleton_info.User
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.Credentials
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.server.StandInServer

/**
 * What the profile and my-policy tests share: the stand-in server behind the tipapp.server
 * setting, a user registered there and signed in as the app's login leaves it (the token held by
 * Token), and ways to wait for the screens' server answers.
 */
abstract class ProfileTestBase {

    protected lateinit var server: StandInServer
    /** The screens a test opened: closed after it, so their presenters leave the bus before the next test. */
    private val opened = mutableListOf<ActivityController<*>>()
    private val http = OkHttpClient()

    /** Ann as the server holds her after registering, with her address. */
    protected val ann = """{"username":"ann@example.org","password":"secret-123","email":"ann@example.org",
        "telNo":"0812345678","firstName":"แอน","lastName":"ลี","firstNameEn":"Ann","lastNameEn":"Lee",
        "prefix":"นางสาว","prefixEn":"Miss","gender":"หญิง","genderEn":"Female","birthDate":"01/01/1990",
        "citizenId":"1101700203450","houseNo":"9","road":"สุขุมวิท","roadEn":"Sukhumvit",
        "subDistrict":"บางนาเหนือ","subDistrictEn":"Bang Na Nuea","subDistrictId":"103901",
        "district":"บางนา","districtEn":"Bang Na","districtId":"1039",
        "province":"กรุงเทพมหานคร","provinceEn":"Bangkok","provinceId":"10","postalCode":"10260"}"""

    @Before
    fun startServer() {
        server = StandInServer.start()
        // Set before any screen opens, so the app's requests go to this server; stopServer clears
        // it again.
        System.setProperty(LocalServerInterceptor.SERVER_PROPERTY, server.url())
        Token.reset()
        User.clear()
        User.email = null
        Session.ResetSession()
        callbacksOnMainThread()
        // A spinner's setSelection tells its listener once, after layout, as on a device.
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
    }

    @After
    fun stopServer() {
        // Each screen is closed in lifecycle order. runCatching keeps one failing teardown from
        // skipping the other screens and the server's stop.
        opened.forEach { runCatching { it.pause().stop().destroy() } }
        System.clearProperty(LocalServerInterceptor.SERVER_PROPERTY)
        server.stop()
    }

    /** Registers the user on the server and signs in; Token holds the token as after the app's login. */
    protected fun signIn(user: String = ann, password: String = "secret-123") {
        val username = JsonParser.parseString(user).asJsonObject.get("username").asString
        // A client-credentials token, which the register call needs as its Bearer token.
        val client = token("<registration-client-id>", FormBody.Builder().add("grant_type", "client_credentials"))
        // The register answer is closed unread; the login below is what fails if the user cannot
        // sign in.
        http.newCall(Request.Builder().url(server.url() + "/tip/api/users/register?locale=EN&isNewFlowRegister=Y")
                .header("Authorization", "Bearer " + client.get("access_token").asString)
                .post(RequestBody.create(MediaType.parse("application/json"), user)).build()).execute().close()
        // login gives null when refused, so !! fails the test here.
        val t = login(username, password)!!
        Token.init(t.get("access_token").asString, t.get("refresh_token").asString, t.get("expires_in").asInt)
    }

    /** The token body of a password login on the server, or null when it refuses it. */
    protected fun login(username: String, password: String): JsonObject? = try {
        // check in token throws IllegalStateException on a refused login. Gson's asJsonObject
        // throws the same for a body that is not a JSON object, so both cases give null; an I/O
        // error still propagates.
        token("<client-id>", FormBody.Builder().add("grant_type", "password").add("username", username).add("password", password))
    } catch (e: IllegalStateException) {
        null
    }

    /**
     * The body is parsed before the status is checked, so a refusal's message carries the server's
     * answer; use closes the response on every path.
     */
    private fun token(client: String, form: FormBody.Builder): JsonObject {
        http.newCall(Request.Builder().url(server.url() + "/tip/api/auth")
                .header("Authorization", Credentials.basic(client, "<client-secret>"))
                .post(form.build()).build()).execute().use {
            val body = JsonParser.parseString(it.body()!!.string()).asJsonObject
            check(it.isSuccessful) { body.toString() }
            return body
        }
    }

    /** The user as the server now holds it (auth/api/me with a fresh login). */
    protected fun serverUser(username: String, password: String): JsonObject {
        // Uses a new login rather than Token, so the answer does not depend on the app's current
        // token.
        val t = login(username, password)!!.get("access_token").asString
        http.newCall(Request.Builder().url(server.url() + "/auth/api/me").header("Authorization", "Bearer $t").build())
                .execute().use { return JsonParser.parseString(it.body()!!.string()).asJsonObject }
    }

    /**
     * The controller joins opened before setup, so a screen whose setup throws is still closed in
     * stopServer.
     */
    protected fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent()): T =
            Robolectric.buildActivity(cls, intent).also { opened.add(it) }.setup().get()

    /** The screen [from] started last, opened with the intent it was started with. */
    protected fun next(from: Activity): Activity {
        // Robolectric takes the intent off its queue, so a second call gives the screen started
        // after it.
        val intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("no screen started")
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return open(cls, intent)
    }

    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls every 20 ms for up to 30 seconds, running the main looper before each check so that
     * callbacks the screens posted can land. A check that is already true returns on the first
     * round. state is called only on timeout, to build the failure message.
     */
    protected fun waitFor(what: String, state: () -> String = { "" }, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (true) {
            idle()
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("no $what " + state())
            Thread.sleep(20)
        }
    }

    /** The message of the app's alert (TipDialog) on the screen, if any. */
    protected fun alert(a: Activity): String? {
        // Idles first so that a dialog shown by a posted transaction is found; gives null when no
        // fragment has the tag.
        idle()
        return (a as FragmentActivity).supportFragmentManager.findFragmentByTag("tag_dialog")
                ?.arguments?.getString("key_message")
    }

    /** Types the text key by key, so the field's input filters see each character as typed. */
    protected fun type(field: TipEditText, text: String) = typeKeys(field, text)

    /** Selects the label once it is in the list. */
    protected fun choose(spinner: TipSpinner, label: String) {
        // The list may be filled after the screen opens, so the label is waited for before its
        // first position is selected.
        waitFor("$label in the list") { (0 until spinner.spn.count).any { spinner.spn.getItemAtPosition(it) == label } }
        spinner.spn.setSelection((0 until spinner.spn.count).first { spinner.spn.getItemAtPosition(it) == label })
        // The listener is told after layout, so the looper is run to deliver it.
        idle()
    }
}
