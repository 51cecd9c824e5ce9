/*
 * Drives a full cold start under Robolectric and checks where it ends. setUp points the app at a
 * fresh StandInServer and empties the token, user and PIN-check singletons so that an earlier test
 * leaves nothing behind; tearDown removes the setting again. startApp creates the manifest's
 * content providers, opens the launcher screen and follows each started intent in turn, printing
 * what every screen shows. The tests then look for the dashboard among the opened screens and read
 * the User singleton.
 */
package com.cylatra.tipapp

import android.app.Activity
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cylatra.tipapp.builderblock.network.tool.LocalServerInterceptor
import com.cylatra.tipapp.login.helper.storage.LoginStorage
import com.cylatra.tipapp.service.common.Session
import com.cylatra.tipapp.singleton_info.Token
import com.cylatra.tipapp.singleton_info.User
import com.google.gson.JsonParser
import okhttp3.Credentials
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StandInServer

/**
 * Starts the app the way a phone does: the manifest's Application, then its launcher activity,
 * with the stand-in server behind the tipapp.server setting; every screen the app then opens is
 * started in turn, and each one's activity and visible texts are printed.
 * Run: mvn -B test -Dtest=AppStartTest
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    private val DASHBOARD = "com.cylatra.tipapp.dashboard.module.activity.DashboardActivity"
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = StandInServer.start()
        System.setProperty(LocalServerInterceptor.SERVER_PROPERTY, server.url())
        // These singletons are static and outlive a test in the same JVM, so each test starts with
        // no token, no user and the PIN not yet checked.
        Token.reset()
        User.clear()
        Session.isCheckedPin = false
    }

    @After
    fun tearDown() {
        // Cleared so that a later test class that sets no server of its own doesn't reach this
        // test's stopped server.
        System.clearProperty(LocalServerInterceptor.SERVER_PROPERTY)
        server.stop()
    }

    @Test
    fun withoutSavedLoginSplashLeadsToDashboard() {
        // With no saved login the splash must still reach the dashboard, and no user is loaded, so
        // username stays null.
        LoginStorage.clearUsernamePassword()
        val screens = startApp()
        assertTrue(screens.any { it.javaClass.name == DASHBOARD })
        assertEquals(null, User.username)
    }

    @Test
    fun withSavedTokenDashboardHoldsTheUser() {
        // The stored value is an access token issued by the server to a user registered just now;
        // the test expects the app to load that user into User on the way to the dashboard.
        LoginStorage.saveUsernamePassword(tokenOfNewUser("ann@example.org", "secret-123"))
        val screens = startApp()
        assertTrue(screens.any { it.javaClass.name == DASHBOARD })
        assertEquals("ann@example.org", User.username)
        assertEquals("Ann", User.firstName)
    }

    /** Launches the launcher activity, then each app screen started after it, until none is. */
    private fun startApp(): List<Activity> {
        val app = RuntimeEnvironment.getApplication()
        // A phone creates the manifest's content providers when the process starts (Firebase's
        // initialisation is one); Robolectric leaves that to the test.
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>, it.authority)
        }
        // Null when the package has no launcher activity; the loop then never runs and an empty
        // list comes back.
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        val screens = mutableListOf<Activity>()
        // The walk stops when no screen was started within the wait (null), or when the started
        // intent names no component, such as an implicit intent to another app; that second case
        // is printed below.
        while (intent?.component != null) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            // setup() runs create, start, post-create, resume and visible, so the screen is laid
            // out before its texts are read.
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            screens.add(activity)
            // Waited on before printing, so describe sees the texts the screen filled in while the
            // looper ran.
            intent = awaitStartedActivity(activity)
            println(describe(activity))
        }
        if (intent != null) println("Leaves the app: $intent")
        return screens
    }

    /** Runs the main looper for up to 5 s (the app's timers run on their own threads). */
    private fun awaitStartedActivity(activity: Activity): android.content.Intent? {
        // A screen that starts nothing within 5 s ends the walk: null comes back and startApp
        // stops.
        val end = System.currentTimeMillis() + 5_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            // Reading the intent takes it off the queue, so each start is followed only once.
            shadowOf(activity.application).nextStartedActivity?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    private fun describe(activity: Activity): String {
        val texts = mutableListOf<String>()
        collectTexts(activity.window.decorView, texts)
        return "Screen: ${activity.javaClass.name}\n" + texts.joinToString("\n") { "  $it" }
    }

    private fun collectTexts(view: View, texts: MutableList<String>) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.visibility != View.VISIBLE) return
        // Buttons and EditTexts are TextViews too, so their labels and contents are printed; blank
        // texts are left out.
        if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), texts)
    }

    /** Registers a user on the stand-in server and signs in, as the app's login would; the token. */
    private fun tokenOfNewUser(username: String, password: String): String {
        val http = OkHttpClient()
        // Two grants are used: a client-credentials token authorises the registration call, then a
        // password grant for the new user gives the token that is returned.
        val clientToken = token(http, "<registration-client-id>", FormBody.Builder().add("grant_type", "client_credentials"))
        val user = """{"username":"$username","password":"$password","email":"$username","telNo":"0812345678",
            "firstName":"Ann","lastName":"Lee","firstNameEn":"Ann","lastNameEn":"Lee"}"""
        // The registration's answer is only closed, never checked here.
        http.newCall(Request.Builder().url(server.url() + "/tip/api/users/register?locale=EN&isNewFlowRegister=Y")
                .header("Authorization", "Bearer $clientToken")
                .post(RequestBody.create(MediaType.parse("application/json"), user)).build()).execute().close()
        return token(http, "<client-id>", FormBody.Builder().add("grant_type", "password")
                .add("username", username).add("password", password))
    }

    /**
     * Posts the form to the auth endpoint with HTTP Basic client credentials and returns the
     * access_token field of the JSON answer. use closes the response even when parsing throws, and
     * a missing body or field throws.
     */
    private fun token(http: OkHttpClient, client: String, form: FormBody.Builder): String {
        http.newCall(Request.Builder().url(server.url() + "/tip/api/auth")
                .header("Authorization", Credentials.basic(client, "<client-secret>"))
                .post(form.build()).build()).execute().use {
            return JsonParser.parseString(it.body()!!.string()).asJsonObject.get("access_token").asString
        }
    }
}
